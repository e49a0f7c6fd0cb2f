/*
 * Shows a feedback conversation with two row layouts. Rows whose feedback_type equals
 * Feedback.TYPE_SEND use the send layout with the logged-in user's avatar; all others use the
 * receive layout with the image at huahua_url. Each single add or batch load re-sorts the list
 * with FeedbackTimeComparator. The overridden notifyDataSetChanged then stores the id of the last
 * item in UserStore under Feedback.getLastIdKey(), so every data change also updates that saved
 * id. setFeedbacks clears the list before appending, while appendFeedbacks keeps existing entries.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.Feedback;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackAdapter extends BaseAdapter {

    private ArrayList<Feedback> feedbacks;

    private Context context;

    /**
     * These formatters are static, so all adapters share them; the day label is literal text
     * inside each pattern.
     */
    private static DateFormat todayFormat = new SimpleDateFormat("今天 HH:mm");

    private static DateFormat yesterdayFormat = new SimpleDateFormat("昨天 HH:mm");

    private static DateFormat otherDayFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    /**
     * Used after every insert, so the item this comparator places last is the one whose id
     * notifyDataSetChanged saves.
     */
    Comparator<Feedback> comparator = new FeedbackTimeComparator(this);

    public FeedbackAdapter(Context context) {
        this.context = context;
        this.feedbacks = new ArrayList<Feedback>();
    }

    private String formatTime(long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return todayFormat.format(new Date(timestamp));
        } else if (DateUtils.isToday(timestamp + 24 * 3600 * 1000l)) {
            return yesterdayFormat.format(new Date(timestamp));
        } else {
            return otherDayFormat.format(new Date(timestamp));
        }
    }

    private void bindView(int position, View view) {
        int type = this.getItemViewType(position);
        Feedback feedback = (Feedback) this.getItem(position);
        ImageTextViewHolder holder = (ImageTextViewHolder) view.getTag();

        if (Feedback.TYPE_SEND == type) {
            String imageUrl = "";
            // When no user is logged in, no avatar URL is taken, and the row keeps the avatar
            // drawable set just below.
            if (QxhApplication.isUserLoggedIn()) {
                imageUrl = QxhApplication.getCurrentUser().avatar_url;
            }
            // The default and error images are set before the URL, so this drawable shows both
            // while the image loads and if the load fails.
            holder.image.setDefaultImageResId(R.drawable.avatar);
            holder.image.setErrorImageResId(R.drawable.avatar);
            holder.image.setImageUrl(imageUrl, ImageLoaderHolder.getImageLoader());
        } else {
            holder.image.setDefaultImageResId(R.drawable.cat_feedback);
            holder.image.setErrorImageResId(R.drawable.cat_feedback);
            holder.image.setImageUrl(feedback.huahua_url, ImageLoaderHolder.getImageLoader());
        }
        holder.timeView.setText(formatTime(feedback.create_time));
        holder.messageView.setText(feedback.feedback);
    }

    public void addFeedback(Feedback feedback) {
        feedbacks.add(feedback);
        // The whole list is re-sorted on every single add, so a new item lands in comparator order
        // rather than at the end.
        Collections.sort(feedbacks, comparator);
        notifyDataSetChanged();
    }

    /**
     * Every element must be a JSON object, parsed by Gson().fromJson with Feedback.class. The batch gets one
     * sort and one notify.
     */
    public void appendFeedbacks(JSONArray data) {
        // A new Gson instance is built for each element. If an element throws partway through, the
        // elements already added stay in the list, unsorted and without a notify.
        for (int i = 0; i < data.length(); i++) {
            JSONObject feedbackObj = data.optJSONObject(i);
            feedbacks.add(new Gson().fromJson(feedbackObj.toString(), Feedback.class));
        }
        Collections.sort(feedbacks, comparator);
        notifyDataSetChanged();
    }

    public void setFeedbacks(JSONArray data) {
        // Clearing and then appending lets a single notify cover the whole replacement.
        feedbacks.clear();
        appendFeedbacks(data);
    }

    @Override
    public int getCount() {
        return (feedbacks == null) ? 0 : feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Feedback) this.getItem(position)).id;
    }

    @Override
    public int getItemViewType(int position) {
        Feedback feedback = (Feedback) getItem(position);
        // The value is returned unchanged as the view type, and ListView accepts only types from 0
        // to getViewTypeCount() - 1, so feedback_type must be 0 or 1.
        return feedback.feedback_type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        // The layout is chosen only when a row is inflated. A recycled convertView comes from
        // ListView's pool for the same type, so its layout matches.
        if (convertView == null) {
            int layoutId = (Feedback.TYPE_SEND == type) ? R.layout.item_online_message_send : R.layout.item_online_message_receive;
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            ImageTextViewHolder holder = new ImageTextViewHolder(this);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.iv_head);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
            convertView.setTag(holder);
            // The click listener is attached once per inflated row and stays with it through
            // recycling.
            convertView.setOnClickListener(new FeedbackClickListener(this));
        }
        bindView(position, convertView);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Skips the saved-id update on an empty list, where get(size - 1) would throw.
        if (feedbacks.isEmpty()) {
            return;
        }
        UserStore.putLong(Feedback.getLastIdKey(), feedbacks.get(feedbacks.size() - 1).id);
        Logger.logDebug("adapter feedback last_id = " + feedbacks.get(feedbacks.size() - 1).id);
    }

}
