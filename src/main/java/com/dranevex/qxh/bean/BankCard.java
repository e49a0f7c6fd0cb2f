/*
 * Serializable bank-card record: card and bank ids, tail number, expiry, CVV2, linked phone, bank
 * name and icon, a support flag, and an int card type with named codes plus a display string.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

public class BankCard implements Serializable {
	public static final int unknown_card_type = 0;
	public static final int credit_card = 1;
	public static final int debit_card = 2;
	
	public String card_id;
	public String bank_id;
	public String card_tail_no;
	public String card_expire_time;
	public String card_cvv2;
	public String bank_card_cellphone;

	public String bank_name;
	public String bank_icon_url;
	public boolean supported;
	public int card_type;
	public String card_no;

	public String card_type_str;

}
