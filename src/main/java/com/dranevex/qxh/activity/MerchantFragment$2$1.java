package com.dranevex.qxh.activity;

import com.a.a.c.a_2;

import java.util.List;

/**
 * Fixes the type argument to List<String>, so it stays recorded in the generic superclass.
 */
class MerchantFragment$2$1 extends a_2<List<String>>
{
	MerchantFragment$2$1(MerchantFragment$2 callback)
	{
		this.callback = callback;
	}

	final MerchantFragment$2 callback;
	
}
