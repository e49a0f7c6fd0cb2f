/*
 * Serializable discount entry for a merchant: detail text, activity type with five named codes
 * from 0 to 4, icon URL, begin and end timestamps and a description.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

public class MerchantDiscount implements Serializable {
	/**
	 * 折
	 */
	public static final int zhe = 0;
	/**
	 * 返
	 */
	public static final int fan = 1;
	/**
	 * 赠
	 */
	public static final int zeng = 2;
	/**
	 * 世界杯
	 */
	public static final int word_cup = 3;
	/**
	 * 活动
	 */
	public static final int huo = 4;

	/**
	 * 优惠内容
	 */
	public String detail;

	/**
	 * 优惠类型
	 */
	public int activity_type;

	public String icon_url;

	/**
	 * 优惠时间
	 */
	public long discount_begin_date;

	public long discount_end_date;
	
	public String discount_description;
}
