package com.dranevex.qxh.activity;

import com.google.gson.reflect.TypeToken;
import com.dranevex.qxh.bean.Merchant;

import java.util.List;

/**
 * Fixes the type argument to List<Merchant>, so it stays recorded in the generic superclass.
 */
class MerchantFragment$7$1 extends TypeToken<List<Merchant>>
{
	MerchantFragment$7$1(MerchantFragment$7 callback)
	{
		this.callback = callback;
	}

	final MerchantFragment$7 callback;
	
}
