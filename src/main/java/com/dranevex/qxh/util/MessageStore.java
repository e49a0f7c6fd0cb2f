/*
 * Stores messages per user in two SharedPreferences files keyed by the current user's user_id.
 * "r_msg_<id>" holds each message as a Gson JSON string under its id. "r_user_<id>" holds the
 * message start id and the read ids as JSON array text. Each read or write checks login first:
 * when logged out, loads return an empty list, -1 or "", and saves do nothing. countUnreadMessages
 * loads the messages, lets Message.markRead process them, then counts those still unread.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageStore {

    public static List<Message> loadMessages() {
        List<Message> result = null;

        if (!QxhApplication.isUserLoggedIn()) {
            result = new ArrayList<Message>();
            return result;
        }

        User currentUser = QxhApplication.getCurrentUser();

        // Every value in this file is written as a string by saveMessages, which the String cast
        // below relies on.
        SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_msg_" + currentUser.user_id, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();

        result = new ArrayList<Message>();

        com.google.gson.Gson gson = new com.google.gson.Gson();

        for(String k: all.keySet()) {
            String strVal = (String)all.get(k);
            Message msg = gson.fromJson(strVal, Message.class);
            result.add(msg);
        }
        // The order comes from Message's own compareTo, because the getAll map has no set order.
        Collections.sort(result);
        return result;
    }

    public static void saveMessageStartId(long startId) {
        if (QxhApplication.isUserLoggedIn()) {
            User currentUser = QxhApplication.getCurrentUser();
            SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_user_" + currentUser.user_id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("message_start_id", startId);
            // commit writes synchronously before returning, so a following read sees the new
            // value.
            editor.commit();
        }
    }

    public static void saveReadIds(String readIds) {
        if (QxhApplication.isUserLoggedIn()) {
            User currentUser = QxhApplication.getCurrentUser();
            SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_user_" + currentUser.user_id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("message_read_ids", readIds);
            editor.commit();
        }
    }

    public static void saveMessages(List<Message> messages) {
        // A null or empty list returns early and leaves stored messages untouched.
        if (messages != null && !messages.isEmpty()) {
            if (QxhApplication.isUserLoggedIn()) {
                User currentUser = QxhApplication.getCurrentUser();
                SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_msg_" + currentUser.user_id, Context.MODE_PRIVATE);

                com.google.gson.Gson gson = new com.google.gson.Gson();

                SharedPreferences.Editor editor = sp.edit();
                for (Message msg : messages) {
                    String strVal = gson.toJson(msg);
                    // Keys are ids, so saving a message whose id is already stored replaces it
                    // instead of adding a copy.
                    editor.putString(String.valueOf(msg.id), strVal);
                }
                editor.commit();
            }
        }
    }

    public static long getMessageStartId() {
        long result = -1;
        if (QxhApplication.isUserLoggedIn()) {
            User currentUser = QxhApplication.getCurrentUser();
            SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_user_" + currentUser.user_id, Context.MODE_PRIVATE);
            // -1 means no start id has been saved for this user, or no one is logged in.
            result = sp.getLong("message_start_id", -1);
        }
        return result;
    }

    public static void appendReadId(long id) {
        String ids = getReadIds();
        try {
            JSONArray jsonArray = null;
            // Example: stored "[3,5]" and id 7 give "[3,5,7]". Ids are not checked for duplicates,
            // so appending 5 again yields "[3,5,5]".
            if (TextUtils.isEmpty(ids)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(ids);
            }
            jsonArray.put(id);
            // When logged out, getReadIds gave "" and saveReadIds skips the write, so nothing is
            // stored.
            saveReadIds(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getReadIds() {
        String result = "";
        if (!QxhApplication.isUserLoggedIn()) {
            return result;
        }
        User currentUser = QxhApplication.getCurrentUser();
        SharedPreferences sp = QxhApplication.instance.getApplicationContext().getSharedPreferences("r_user_" + currentUser.user_id, Context.MODE_PRIVATE);
        result = sp.getString("message_read_ids", "");
        return result;
    }

    public static int countUnreadMessages() {
        int count = 0;

        if (QxhApplication.isUserLoggedIn()) {
            List<Message> messages = loadMessages();
            // This must run before counting, since the loop below reads only the read flag it
            // leaves on each message.
            Message.markRead(messages);
            for (Message msg : messages) {
                if (!msg.read) {
                    count++;
                }
            }
        }

        return count;
    }
}
