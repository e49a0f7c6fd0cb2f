package com.dranevex.qxh.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Fixes the type argument to List<String>, so it stays recorded in the generic superclass.
 */
class MerchantFragment$2$1 extends TypeToken<List<String>>
{
	MerchantFragment$2$1(MerchantFragment$2 callback)
	{
		this.callback = callback;
	}

	final MerchantFragment$2 callback;
	
}
