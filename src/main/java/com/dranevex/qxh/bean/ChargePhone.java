/*
 * Serializable phone top-up record; every field, including item_id and the amounts, is held as a
 * String.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

public class ChargePhone implements Serializable {
	public String phone;
	public String price;
	public String bound_order_no;
	public String bound_order_id;
	public String bound_order_amount;
	public String face_value;
	public String item_id;
}
