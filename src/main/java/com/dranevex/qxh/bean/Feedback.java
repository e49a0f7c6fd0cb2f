/*
 * Serializable feedback entry with a direction type and avatar URL, plus a helper that builds the
 * storage key for the feedback list's last id.
 */
package com.dranevex.qxh.bean;

import com.dranevex.qxh.QxhApplication;

import java.io.Serializable;

public class Feedback implements Serializable {
	/**
	 * 发送反馈
	 */
	public static int TYPE_SEND = 0;

	/**
	 * 接受反馈
	 */
	public static int TYPE_RECV = 1;

	public long id;
	public String feedback;
	public long create_time;
	/**
	 * 反馈方向类型
	 */
	public int feedback_type;
	/**
	 * 花花头像
	 */
	public String huahua_url;

	public static String getLastIdKey() {
        // Logged-in users get their id appended, so each user keeps a separate value: user 42
        // yields feedback_list_last_id42, while logged-out use shares the base key.
        String lastIdKey = "feedback_list_last_id";
        if (QxhApplication.isUserLoggedIn()) {
            lastIdKey += QxhApplication.getCurrentUser().user_id;
        }
        return lastIdKey;
    }
}
