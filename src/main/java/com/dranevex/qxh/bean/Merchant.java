/*
 * Serializable merchant record: identity, address, phones, links, discount list, coordinates,
 * distance and status fields. formatDistance turns the distance in meters into a short display
 * string.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Merchant implements Serializable {
	/**
	 * 美食
	 */
	public final static int TYPE_FOOD = 0;
	/**
	 * 休闲娱乐
	 */
	public final static int TYPE_ENTERTAINMENT = 1;
	/**
	 * 生活
	 */
	public final static int TYPE_LIFE = 2;

	/**
	 * 全部
	 */
	public final static int TYPE_ALL = -1;

	/**
	 * 商户ID
	 */
	public long merchant_id;

	/**
	 * 商户简称
	 */
	public String short_name;

	/**
	 * 商户号
	 */
	public String merchant_account_no;

	/**
	 * 商户地址
	 */
	public String merchant_address;

	/**
	 * 商户服务电话
	 */
	public String[] service_phone;

	/**
	 * 商户详情跳转Url
	 */
	public String art_url;

	/**
	 * 商户Logo的Url Link
	 */
	public String logo_url;

	/**
	 * 折扣阶段
	 */
	public int discount_phase;

	/**
	 * 商户优惠列表
	 */
	public ArrayList<MerchantDiscount> merchant_discount;

	/**
	 * 经度
	 */
	public double longitude;

	/**
	 * 纬度
	 */
	public double latitude;

	/**
	 * 离当前位置的距离（米）
	 */
	public double distance;

	public boolean remote;

    /**
     * 海拔高度（米）
     */
    public double altitude;

	/**
	 * 商家描述
	 */
	public String description;
	
	/**
	 * 上线时间
	 */
	public long online_time;

	/**
	 * 商户通告
	 */
	public String notification;

	/**
	 * 商户短码
	 */
	public String merchant_short_code;
	/**
	 * Shared one-decimal pattern for kilometre output; DecimalFormat rounds half-even by default.
	 */
	private static DecimalFormat df = new DecimalFormat("#0.0");

	public String formatDistance() {
		// Zero or negative distance gives an empty string.
		if (distance <= 0) {
			return "";
		}

		if (distance < 1000) {
			// Below 1000 m the value is truncated to whole tens: 987.6 becomes 98 tens, printed as
			// 980米.
			return (((int) (distance / 10)) * 10) + "米";
		} else {
			// From 1000 m it switches to kilometres: 1234 m gives 1.234, formatted as 1.2公里.
			String str_km = df.format(distance / 1000);
			return str_km + "公里";
		}
	}
}
