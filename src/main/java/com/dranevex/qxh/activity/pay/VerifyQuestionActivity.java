/*
 * Runs payment verification by security question: it shows the question, takes an answer and
 * submits it as the pay request's verification value. A question with no choices gets a free-text
 * field. A question with choices gets a list with single selection, and the adapter records the
 * chosen row. submitAnswer reads whichever input initData enabled, as set by hasChoices, and
 * shares the pay-result handling of the phone-code screen.
 */
package com.dranevex.qxh.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.AnswerChoiceAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.Question;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class VerifyQuestionActivity extends PayBaseActivity implements View.OnClickListener, ButtonStateListener {
    String password;
    Order order;
    private TextView tv_question;
    private ClearableEditText cet_answer;
    private ListView lv_answer;
    private Button bt_confirm;
    private Question question;
    /**
     * This field is set in initData before any click can reach submitAnswer, so the default value
     * never decides a path.
     */
    private boolean hasChoices = true;
    AnswerChoiceAdapter answerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_question);
        bindViews();
        initData();
    }


    private void initData() {
        question = (Question) getIntent().getExtras().get("question");
        order = (Order) getIntent().getExtras().get("order");
        password = getIntent().getExtras().getString("password");

        tv_question.setText(question.question);
        // A null or empty choice array switches to free-text entry, and only then is the field
        // bound for button-state updates.
        if (question.choice == null || question.choice.length == 0) {
            hasChoices = false;
            lv_answer.setVisibility(View.GONE);
            EditTextBinder.bind(this, cet_answer, "string");
        } else {
            hasChoices = true;
            cet_answer.setVisibility(View.GONE);
            setupChoices();
        }
        bt_confirm.setOnClickListener(this);
    }

    private void setupChoices() {
        ArrayList<String> answers = new ArrayList<>();
        // Choices are copied into a list in their original order, so adapter positions match array
        // indexes.
        for (String answer : question.choice) {
            answers.add(answer);
        }
        answerAdapter = new AnswerChoiceAdapter(this, answers);
        lv_answer.setAdapter(answerAdapter);
        lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old checkmark is cleared by child index. That index matches the adapter
                // position only while every row is laid out from the top, which resizeAnswerList
                // arranges.
                int pos = answerAdapter.getSelectedPosition();
                if (pos >= 0) {
                    ImageView select = (ImageView) parent.getChildAt(pos).findViewById(R.id.select);
                    select.setImageResource(R.drawable.checkbox_normal);
                }
                ImageView select = (ImageView) view.findViewById(R.id.select);
                select.setImageResource(R.drawable.checkbox_checked);
                // The adapter keeps the selection, so submitAnswer reads the position from there
                // rather than from the views.
                answerAdapter.setSelectedPosition(position);
            }
        });
        resizeAnswerList();
    }


    private void submitAnswer() {
        String answer;
        if (hasChoices) {
            int position = answerAdapter.getSelectedPosition();
            // A negative position means no choice has been tapped yet; the request is not sent.
            if (position < 0) {
                showToast("请选择问题答案", Toast.LENGTH_SHORT);
                return;
            }
            answer = (String) answerAdapter.getItem(position);
        } else {
            answer = cet_answer.getText().toString();
        }
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // The chosen choice text or the typed text is passed in the same slot as the SMS code on
        // the phone screen.
        OrderRequests.payOrder(order, password, answer, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void handleResponse(JSONObject response) {
                loadingDialog.dismiss();
                handlePayResultWithoutSession(response, order, password);
            }
        });
    }

    /**
     * Sizes the answer list so that all choices show without scrolling.
     */
    private void resizeAnswerList() {
        // Runs only from setupChoices, so the count is at least 1. Each float dimension is
        // truncated to an int as it is added, e.g. 3 rows at 48 px plus 2 dividers of 1 px gives
        // 146.
        int totalHeight = 0;
        for (int i = 0; i < answerAdapter.getCount(); i++) {
            totalHeight += getResources().getDimension(R.dimen.bt_height);
        }
        ViewGroup.LayoutParams lp = lv_answer.getLayoutParams();
        lp.height = totalHeight + lv_answer.getDividerHeight() * (answerAdapter.getCount() - 1);
        lv_answer.setLayoutParams(lp);
        lv_answer.requestLayout();

    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                submitAnswer();
                break;
        }
    }
}
