/*
 * Serializable coupon record with face value, validity timestamps, minimum transaction amount,
 * merchant limits, refund flags and selection state. amount and min_tx_amount default to zero,
 * while price has no default and stays null until set.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 代金券.
 * 
 */
public class Coupon implements Serializable {

	/**
	 * Values for coupon_type, matching the 0 and 1 rule in that field's javadoc.
	 */
	public static final int coupon_type_campaign_bonus = 0;

	public static final int coupon_type_voucher = 1;

	/**
	 * 优惠券面值
	 */
	public BigDecimal amount = BigDecimal.ZERO;

	/**
	 * 优惠券对象Id
	 */
	public long coupon_object_id;

	/**
	 * 优惠券名字
	 */
	public String description;

    public String short_rule_desc;

	/**
	 * 优惠券标注，1为代金券，0为优惠券
	 */
	public int coupon_type;
	
	/**
	 * 优惠券面值(含单位)
	 */
	public String amount_str;

	/**
	 * 优惠券使用规则
	 */
	public String detail_rule;
	
	/**
	 * 详细描述
	 */
	public String detail_description;
	
	/**
	 * 可用时间
	 */
	public long available_from;

	/**
	 * 截至时间
	 */
	public long expire_at;

	/**
	 * 最小交易金额
	 */
	public BigDecimal min_tx_amount = BigDecimal.ZERO;
	
	/**
	 * 可用的商户
	 */
	public long[] available_merchant_ids;

	/**
	 * 是否退还
	 */
	public boolean auto_refundable;

	/**
	 * 任意时间退还
	 */
	public boolean refundable_any_time;

	/**
	 * 是否当前选中
	 */
	public boolean has_change;

	/**
	 * 代金券对应的商户信息
	 */
	public Merchant available_merchant;

	/**
	 * 这张代金券是否可用
	 */
	public boolean available;

	/**
	 * 代金券面值
	 */
	public BigDecimal price;
}
