/*
 * Serializable top-up price option; unlike ChargePhone, item_id here is a long.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

public class ChargePriceInfo implements Serializable {
	public String face_value;
	public String price;
	public long item_id;
}
