/*
 * Serializable message with id, text, context and creation time, plus helpers that track read
 * state through MessageStore as a JSON array string of ids. markAsRead appends one id to that
 * array; markRead sets each message's read flag from it, treats messages older than fifteen days
 * as read, and prunes stored ids no longer needed. compareTo orders messages by id, highest first.
 */
package com.dranevex.qxh.bean;

import android.text.TextUtils;

import com.dranevex.qxh.util.MessageStore;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class Message implements Serializable, Comparable<Message> {

	/**
	 * 消息ID
	 */
	public long id;
	/**
	 * 消息内容
	 */
	public String message;
	/**
	 * 消息上下文
	 */
	public String context;
	
	/**
	 * 消息创建的时间
	 */
	public long create_time;
	
    /**
     * Fifteen days in milliseconds: 86400 × 15 × 1000 = 1,296,000,000.
     */
    public static long EXPIRE_TIME = 86400 * 15 * 1000L;

    public boolean read;
    public String app_target;

    public static void markRead(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        String readIdsString = MessageStore.getReadIds();
        //已读列表为空数组时视为没有已读id
        if ("[]".equalsIgnoreCase(readIdsString)) {
            readIdsString = "";
        }
        Set<Long> readIds = new HashSet<Long>();
        if (!TextUtils.isEmpty(readIdsString)) {
            //字符串转成Set
            readIdsString = readIdsString.substring(1, readIdsString.length() - 1);
            // Both writers here save JSONArray.toString output such as [3,7,12], so stripping the
            // brackets and splitting on commas yields the ids; empty pieces are skipped, and a
            // non-numeric piece throws NumberFormatException out of this method.
            String[] ids = readIdsString.split(",");
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    readIds.add(Long.valueOf(id));
                }
            }
        }
        long maxExpiredId = 0;
        //获取当前时间的时间戳
        long currentTime = System.currentTimeMillis();
        for (Message message : messages) {
            //消息是否已过期
            boolean expired = (currentTime - message.create_time) > EXPIRE_TIME;

            // A message counts as read if its id is stored or it is older than EXPIRE_TIME; the
            // flag is overwritten on every call.
            message.read = readIds.contains(message.id) || expired;

            //mark 最大已处理过期消息id
            if (expired && message.id > maxExpiredId) {
                maxExpiredId = message.id;
            }
        }
        // Pruning runs only when some message in the list has expired, and drops ids at or below
        // the largest expired id: with stored {3,7,12} and message 7 expired, [12] is saved.
        if (maxExpiredId > 0) {
            //垃圾清理
            JSONArray saveIds = new JSONArray();
            for (long readId : readIds) {
                if (readId > maxExpiredId) {
                    saveIds.put(readId);
                }
            }
            // Writes only when something was dropped, so an unchanged set costs no store write.
            if (saveIds.length() != readIds.size()) {
                MessageStore.saveReadIds(saveIds.toString());
            }
        }
    }

    @Override
    public int compareTo(Message another) {
        // Reverse order by id: comparing 5 with 9 returns 1, so 5 sorts after 9 and a sort puts
        // the highest ids first.
        if (id == another.id) {
            return 0;
        }
        return id < another.id ? 1 : -1;
    }

    public void markAsRead() {
	    try {
            String readIds = MessageStore.getReadIds();
            JSONArray readIdsJSON;
            // A null or empty store starts a new array; malformed stored text throws
            // JSONException, which is printed and leaves the store unchanged.
            if (!TextUtils.isEmpty(readIds)) {
                readIdsJSON = new JSONArray(readIds);
            } else {
                readIdsJSON = new JSONArray();
            }

	        // Appends without a duplicate check; markRead loads ids into a Set, so repeats do no
	        // harm there.
	        readIdsJSON.put(id);
	        MessageStore.saveReadIds(readIdsJSON.toString());
        } catch (JSONException e) {
	        e.printStackTrace();
        }
    }
}
