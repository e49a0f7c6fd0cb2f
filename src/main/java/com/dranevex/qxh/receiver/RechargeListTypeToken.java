/*
 * Subclassing TypeToken keeps List<Order> readable at runtime, which Gson needs in order to map
 * each array element to Order.
 */
package com.dranevex.qxh.receiver;

import com.dranevex.qxh.bean.Order;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class RechargeListTypeToken extends TypeToken<List<Order>> {
	final RechargeListCallback owner;

	RechargeListTypeToken(RechargeListCallback owner) {
		this.owner = owner;
	}
}
