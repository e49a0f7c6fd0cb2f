/*
 * Serializable banner entry: image URL, context, description and an int type whose three named
 * codes, 1 to 3, match the javadoc on banner_type.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

public class Banner implements Serializable {

	public static final int banner_type_merchant = 1;

	public static final int banner_type_campaign = 2;

	public static final int banner_type_navigate = 3;

	public String activity_img_url;

	public String context;

	public String description;

	/**
	 * banner类型
	 * 1.商户
	 * 2.活动
	 * 3.导航
	 */
	public int banner_type;

}
