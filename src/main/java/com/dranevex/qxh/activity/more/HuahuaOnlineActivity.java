/*
 * Keeps a chat list in step with the server. Opening the screen loads the whole conversation, and
 * each sent message is added locally, followed by a fetch of only the newer items, keyed by the
 * last id kept in UserStore. The adapter is the one piece of state that the load and send paths
 * share, and every change to it ends by scrolling to the bottom.
 */
package com.dranevex.qxh.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.FeedbackAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.FeedbackApi;
import com.dranevex.qxh.bean.Feedback;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 花花在线: chat with customer service. The conversation is loaded on opening; a sent message is
 * added at once and the replies newer than the last shown item are fetched after it.
 */
public class HuahuaOnlineActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_online_messages;
    private ClearableEditText cet_message;
    private Button bt_send;

    /**
     * Holds the shown messages; replacing, appending and adding all go through it.
     */
    FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huahua_online);
        bindViews();
        adapter = new FeedbackAdapter(this);
        lv_online_messages.setAdapter(adapter);
        bt_send.setOnClickListener(this);
        // A logged-out user sees an empty conversation; sending asks for login first.
        if (QxhApplication.isUserLoggedIn()) {
            loadFeedbacks(-1);
        }
    }

    /**
     * lastId -1 replaces the list with the whole conversation; any other id appends the newer
     * items.
     */
    private void loadFeedbacks(final long lastId) {
        FeedbackApi.getFeedbacks(lastId, new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A status other than SUCCESS is ignored without any message. A missing data array
                // leaves both the list and the scroll position untouched.
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    JSONArray data = response.optJSONArray("data");
                    if (data == null) {
                        return;
                    }
                    // With lastId -1 even an empty array replaces the list and so clears it. With
                    // any other id an empty array adds nothing, though the list still scrolls to
                    // the end.
                    if (lastId == -1) {
                        adapter.setFeedbacks(data);
                    } else if (data.length() > 0) {
                        adapter.appendFeedbacks(data);
                    }
                    scrollToLast();
                }
            }
        });
    }

    private void scrollToLast() {
        // An empty list has no last item, so nothing is selected then.
        if (adapter.getCount() > 0) {
            lv_online_messages.setSelection(adapter.getCount() - 1);
        }
    }

    private void sendFeedback() {
        final String text = cet_message.getText().toString().trim();
        // Blank or whitespace-only input is dropped silently, with no request and no message.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        FeedbackApi.sendFeedback(text, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // The server's copy of the sent message is shown at once, without waiting for
                    // the refetch.
                    adapter.addFeedback(new Gson().fromJson(data.toString(), Feedback.class));
                    scrollToLast();
                }
                // The field is cleared only in onSuccess, so a failed send keeps the typed text
                // for another try.
                cet_message.setText("");
                // The adapter has just stored the last shown id; only replies after it are fetched.
                loadFeedbacks(UserStore.getLong(Feedback.getLastIdKey()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                // Only a user that passes checkLoggedIn reaches sendFeedback.
                if (checkLoggedIn()) {
                    sendFeedback();
                }
                break;
        }
    }
}
