/*
 * Shows the account tab: from the cached current user it picks one of five panels (not logged in,
 * verification failed, pending upload, waiting for review, normal), and it runs the repayment
 * flow. initViews binds the panels from the saved root view and reruns after each profile refresh.
 * refreshData fetches the profile, saves it through UserStore, broadcasts the bill-dot state and
 * redraws. Repayment goes from startRepay to RepayDescActivity, to the amount dialog, or to
 * checkSavedRepayment, then on to queryRepaymentResult or queryBankCards. One loading dialog is
 * handed down that chain so a later step can dismiss it.
 */
package com.dranevex.qxh.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.register.RegisterSuccessActivity;
import com.dranevex.qxh.activity.repay.InputBankCardNoActivity;
import com.dranevex.qxh.activity.repay.RepayDescActivity;
import com.dranevex.qxh.activity.repay.RepayPasswordActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.RepayInfoDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener, OnRefreshListener {

    /**
     * The five panel roots, rebound by every initViews call; each show* method leaves exactly one
     * of them VISIBLE.
     */
    private View rl_fail;
    private View rl_wait;
    private View rl_user_not_login;
    private View rl_user;
    /**
     * Pull-to-refresh layout; both refreshData callbacks clear its refreshing state, so the
     * spinner stops on success and on error.
     */
    PullToRefreshLayout container;
    private View rl_pending;
    /**
     * Saved in onViewCreated so that onResume and network callbacks can rerun initViews; it is
     * null until then.
     */
    View root;

    /**
     * True only for an INACTIVE user with at least one item that is mandatory for activation and
     * still PENDING_UPLOAD; non-mandatory items never count.
     */
    private boolean hasPendingUpload() {
        boolean pendingUpload = false;
        User user = QxhApplication.getCurrentUser();
        if ("INACTIVE".equalsIgnoreCase(user.state)) {
            VerifyItem[] verifyItems = user.verify_items;
            if (verifyItems != null && verifyItems.length > 0) {
                for (VerifyItem item : verifyItems) {
                    if (item.mandatory_for_activate && item.verify_state == VerifyItem.PENDING_UPLOAD) {
                        pendingUpload = true;
                        break;
                    }
                }
            }
        }
        return pendingUpload;
    }

    /**
     * REJECT always counts as failed, while INACTIVE counts only if any item, mandatory or not, is
     * VERIFY_FAILED. initViews checks this before hasPendingUpload, so a failed item wins over a
     * pending one.
     */
    private boolean hasVerifyFailed() {
        boolean verifyFail = false;
        User user = QxhApplication.getCurrentUser();
        if ("REJECT".equalsIgnoreCase(user.state)) {
            verifyFail = true;
        } else {
            VerifyItem[] verifyItems = user.verify_items;
            if ("INACTIVE".equalsIgnoreCase(user.state) && verifyItems != null && verifyItems.length > 0) {
                for (VerifyItem item : verifyItems) {
                    if (item.verify_state == VerifyItem.VERIFY_FAILED) {
                        verifyFail = true;
                        break;
                    }
                }
            }
        }
        return verifyFail;
    }

    /**
     * Each show* method hides the other four panels and builds a fresh helper on its panel, which
     * happens again on every initViews run.
     */
    private void showPendingUpload() {
        rl_user_not_login.setVisibility(View.GONE);
        rl_wait.setVisibility(View.GONE);
        rl_user.setVisibility(View.GONE);
        rl_fail.setVisibility(View.GONE);
        rl_pending.setVisibility(View.VISIBLE);
        new UserPendingUpload(this, rl_pending);
    }

    private void showNormal() {
        rl_user_not_login.setVisibility(View.GONE);
        rl_wait.setVisibility(View.GONE);
        rl_user.setVisibility(View.VISIBLE);
        rl_fail.setVisibility(View.GONE);
        rl_pending.setVisibility(View.GONE);
        new UserNormal(this, rl_user);
    }

    private void showNotLogin() {
        rl_user_not_login.setVisibility(View.VISIBLE);
        rl_wait.setVisibility(View.GONE);
        rl_user.setVisibility(View.GONE);
        rl_fail.setVisibility(View.GONE);
        rl_pending.setVisibility(View.GONE);
        new UserNotLogin(this, rl_user_not_login);
    }

    /**
     * The wait panel has no helper; its refresh button routes through onClick into the same path
     * as pull-to-refresh, and the text greets the user by name.
     */
    private void showVerifyWait() {
        rl_user_not_login.setVisibility(View.GONE);
        rl_wait.setVisibility(View.VISIBLE);
        rl_user.setVisibility(View.GONE);
        rl_fail.setVisibility(View.GONE);
        rl_pending.setVisibility(View.GONE);
        ((Button) rl_wait.findViewById(R.id.bt_refresh)).setOnClickListener(this);
        ((TextView) rl_wait.findViewById(R.id.tv_desc)).setText(QxhApplication.getCurrentUser().user_name + "，" + getString(R.string.verify_wait_tip));
    }

    private void showVerifyFail() {
        rl_user_not_login.setVisibility(View.GONE);
        rl_wait.setVisibility(View.GONE);
        rl_user.setVisibility(View.GONE);
        rl_fail.setVisibility(View.VISIBLE);
        rl_pending.setVisibility(View.GONE);
        // Unlike the other helpers, this one receives the hosting activity instead of the
        // fragment.
        new UserVerifyFail((BaseActivity) getActivity(), rl_fail);
    }

    /**
     * The single button dismisses the dialog, then posts gotoContainerHome to the activity handler
     * so navigation runs after the click callback has returned.
     */
    final void showBlockDialog() {
        DialogUtils.showMessageDialog(getActivity(), R.string.block_user_title, R.string.bt_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final BaseActivity activity = (BaseActivity) getActivity();
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.gotoContainerHome();
                            }
                        });
                    }
                });
    }

    /**
     * The profile is fetched first so the choice uses current amounts. Settled users go to the
     * description page; a user with both a bill and unsettled debt picks an amount. Otherwise, for
     * example bill 0 and unsettled 120, the saved pay_amount_method is removed and the flow
     * continues with the same loading dialog.
     */
    private void startRepay() {
        UserApi.loadAll();
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        final BaseActivity activity = (BaseActivity) getActivity();
        UserApi.fetchProfile(true, false, new DialogResponseListener(activity, loadingDialog) {
            @Override
            public void onResponse(Object obj) {
                // Routes every raw response through handleResponse below, so a status other than
                // SUCCESS falls back to the listener's default handling.
                handleResponse((JSONObject) obj);
            }

            @Override
            public void handleResponse(JSONObject object) {
                // Only the first two branches dismiss the loading dialog; the third hands it on so
                // it stays up through the next request.
                if ("SUCCESS".equalsIgnoreCase(object.optString("status"))) {
                    UserStore.saveUserInfo(object.optJSONObject("data"));
                    if (isSettled()) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(getActivity(), RepayDescActivity.class);
                        startActivity(intent);
                    }else if(hasBillAndUnsettled()){
                        loadingDialog.dismiss();
                        showRepayDialog();
                    }else {
                        UserStore.remove(new String[]{"pay_amount_method"});
                        checkSavedRepayment(loadingDialog);
                    }
                } else {
                    super.handleResponse(object);
                }
            }
        });
    }

    /**
     * compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not equal
     * ZERO with equals.
     */
    final boolean isSettled() {
        User user = QxhApplication.getCurrentUser();
        return user.bill_amount.compareTo(BigDecimal.ZERO) == 0 && user.unsettled_amount.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Button index 1 stores AMOUNT_TOTAL and any other index AMOUNT_BILL. Passing null then makes
     * checkSavedRepayment open its own loading dialog, since this one was already dismissed.
     */
    final void showRepayDialog() {
        RepayInfoDialog dialog = new RepayInfoDialog(getActivity());
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 1) {
                    UserStore.putString("pay_amount_method", "AMOUNT_TOTAL");
                } else {
                    UserStore.putString("pay_amount_method", "AMOUNT_BILL");
                }
                checkSavedRepayment(null);
            }
        });
        dialog.show();
    }

    final void showOverdueCleared() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("欠款已还清");
        dialog.show();
    }

    /**
     * Shown when a recent repayment is neither PAID nor FAILED. The continue button goes on to the
     * card lookup with a new loading dialog; the other button has no listener. The five minutes in
     * the text match the window in checkSavedRepayment.
     */
    final void showRepayPending() {
        DialogUtils.showTwoButtonDialog(getActivity(), "如果你刚刚还款，请在5分钟后访问本页查看还款结果", R.string.repay_continue, R.string.bt_known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        queryBankCards(null);
                    }
                },
                null);
    }

    /**
     * Reloads the short profile, saves it and redraws on the saved root, so the panels reflect the
     * server after the local update made for a paid repayment.
     */
    final void refreshAfterRepay() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        final BaseActivity activity = (BaseActivity) getActivity();
        UserApi.fetchProfileBrief(true,
                new DialogResponseListener(activity, loadingDialog) {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        UserStore.saveUserInfo(obj.optJSONObject("data"));
                        initViews(root);
                    }
                });
    }

    /**
     * True when the activity was started with the extra from_outer set to true, or when a
     * logged-in user is still INACTIVE and may have been approved since.
     */
    private boolean shouldRefresh() {
        Bundle bundle = getActivity().getIntent().getExtras();
        return (bundle != null && bundle.containsKey("from_outer") && bundle.getBoolean("from_outer"))
                || (QxhApplication.isUserLoggedIn() && "INACTIVE".equals(QxhApplication.getCurrentUser().state));
    }

    /**
     * A saved repayment is checked only if it is non-empty and at most five minutes old. Example:
     * saved at 1,000,000 ms, now 1,200,000 gives 200,000 ≤ 300,000, so its result is queried; at
     * 1,400,000 the gap is 400,000 and the bank cards are queried. A saved time of 0 or one in the
     * future also leads to the cards.
     */
    private void checkSavedRepayment(Dialog loadingDialog) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        }
        String repaymentNo = UserStore.getString("saved_repayment_no");
        long repaymentTime = UserStore.getLong("saved_repayment_time");
        long currentTime = System.currentTimeMillis();
        if (currentTime > repaymentTime && currentTime - repaymentTime <= 5 * 60 * 1000 && repaymentNo != null && !"".equals(repaymentNo)) {
            queryRepaymentResult(repaymentNo, loadingDialog);
        } else {
            queryBankCards(loadingDialog);
        }
    }

    /**
     * Rebinds the views and registers pull-to-refresh again on each call. The panel is picked in
     * priority order: not logged in, verification failed, pending upload, INACTIVE waiting, other
     * states, then NORMAL or TEMP_BLOCKED, which both get the normal panel.
     */
    private void initViews(View root) {
        container = (PullToRefreshLayout) root.findViewById(R.id.container);
        rl_fail = root.findViewById(R.id.rl_fail);
        rl_wait = root.findViewById(R.id.rl_wait);
        rl_user_not_login = root.findViewById(R.id.rl_user_not_login);
        rl_user = root.findViewById(R.id.rl_user);
        rl_pending = root.findViewById(R.id.rl_pending_upload);
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(container);
        Logger.logDebug("my fragment");
        if (!QxhApplication.isUserLoggedIn()) {
            showNotLogin();
            Logger.logDebug("my fragment not login");
        }else if (hasVerifyFailed()) {
            showVerifyFail();
            Logger.logDebug("my fragment verify fail");
        } else if (hasPendingUpload()) {
            showPendingUpload();
            Logger.logDebug("my fragment pending upload");
        } else {
            User user = QxhApplication.getCurrentUser();
            if ("INACTIVE".equalsIgnoreCase(user.state)) {
                showVerifyWait();
                Logger.logDebug("my fragment verify wait");
            } else if (!"TEMP_BLOCKED".equalsIgnoreCase(user.state) && !"NORMAL".equalsIgnoreCase(user.state)) {
                Logger.logDebug("my fragment other");
                if ("BLOCK".equalsIgnoreCase(user.state)) {
                    ((BaseActivity) getActivity()).handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBlockDialog();
                        }
                    });
                } else {
                    showNotLogin();
                }
            } else {
                showNormal();
                Logger.logDebug("my fragment normal");
            }
        }
    }

    /**
     * PAID updates the cached user at once, clears the saved number and time, then refreshes from
     * the server and shows the paid message. FAILED clears them and moves on to the cards with the
     * same dialog. Any other state shows the pending dialog, and a request that is not SUCCESS
     * shows the server message as a toast.
     */
    private void queryRepaymentResult(String repaymentNo, final Dialog loadingDialog) {
        final BaseActivity activity = (BaseActivity) getActivity();
        RepaymentApi.getRepayment(repaymentNo,
                new DialogResponseListener(activity, loadingDialog) {
                    @Override
                    public void onResponse(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    @Override
                    public void handleResponse(JSONObject object) {
                        if ("SUCCESS".equals(object.optString("status"))) {
                            JSONObject data = object.optJSONObject("data");
                            Repayment repayment = new Gson().fromJson(data.toString(), Repayment.class);
                            if ("PAID".equals(repayment.state)) {
                                loadingDialog.dismiss();
                                User user = QxhApplication.getCurrentUser();
                                // Example: a usable balance of 500 and a repayment of 200 show 700
                                // right away, before refreshAfterRepay returns.
                                user.usable_balance = user.usable_balance.add(repayment.amount);
                                user.bill_amount = BigDecimal.ZERO;
                                user.interest = BigDecimal.ZERO;
                                user.last_bill_id = 0;
                                user.expected_repay_date = 0;
                                QxhApplication.setCurrentUser(user);
                                UserApi.loadAll();
                                // Resetting to "" and 0 makes checkSavedRepayment's window test
                                // fail, so this repayment is not queried again.
                                UserStore.putString("saved_repayment_no", "");
                                UserStore.putLong("saved_repayment_time", 0L);
                                refreshAfterRepay();
                                showOverdueCleared();
                            } else if ("FAILED".equals(repayment.state)) {
                                UserStore.putString("saved_repayment_no", "");
                                UserStore.putLong("saved_repayment_time", 0L);
                                queryBankCards(loadingDialog);
                            } else {
                                loadingDialog.dismiss();
                                showRepayPending();
                            }
                        } else {
                            loadingDialog.dismiss();
                            activity.showToast(object.optString("message"), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Converts the card JSON to a BankCard with Gson and hands it to the password screen under the
     * extra "bank_card".
     */
    private void openRepayPassword(JSONObject json) {
        Gson gson = new Gson();
        BankCard card = gson.fromJson(json.toString(), BankCard.class);
        Intent intent = new Intent(getActivity(), RepayPasswordActivity.class);
        intent.putExtra("bank_card", card);
        startActivity(intent);
    }

    /**
     * Only the first bound card in data.list is used; an empty list opens bank card number entry
     * instead. A loading dialog is created when none is passed in.
     */
    private void queryBankCards(Dialog loadingDialog) {
        final BaseActivity activity = (BaseActivity) getActivity();
        if (loadingDialog == null) loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        RepaymentApi.getBoundCards(
                new DialogResponseListener(activity, loadingDialog) {

                    @Override
                    public void onSuccess(JSONObject object) {
                        JSONArray jsonArray = object.optJSONObject("data").optJSONArray("list");
                        if (jsonArray.length() > 0) {
                            openRepayPassword(jsonArray.optJSONObject(0));
                        } else {
                            activity.gotoActivity(InputBankCardNoActivity.class);
                        }
                    }

                });
    }

    /**
     * userRefresh is true only for pull-to-refresh, so network errors are shown only then.
     * wasInactive is read before the fetch so the callback can spot an INACTIVE to NORMAL change.
     * Whether avatar_url is empty is passed as fetchProfile's second argument.
     */
    private void refreshData(final boolean userRefresh) {
        User user = QxhApplication.getCurrentUser();
        final boolean wasInactive = "INACTIVE".equalsIgnoreCase(user.state);
        if (wasInactive) {
            UserApi.loadAll();
        }
        UserApi.fetchProfile(true, TextUtils.isEmpty(user.avatar_url), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Stops the spinner before any early return, so a null or unsuccessful reply
                // cannot leave it running.
                container.setRefreshing(false);
                if (obj == null) return;
                if ("SUCCESS".equalsIgnoreCase(obj.optString("status"))) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null) return;
                    UserStore.saveUserInfo(data);
                    // Detached from its screen, the fragment only keeps the new profile.
                    if (getActivity() == null) return;
                    User user = QxhApplication.getCurrentUser();
                    // Example: amount_to_repay 300 with last_bill_id 0 sends has_no_bill; both
                    // values must be positive for has_new_bill.
                    boolean hasNewBill = user.amount_to_repay.compareTo(BigDecimal.ZERO) > 0 && user.last_bill_id > 0;
                    // Sent under the "container" action with refresh_bill_dot, so a receiver
                    // registered for that action can update its bill dot.
                    Intent broadcastIntent = new Intent("container");
                    broadcastIntent.putExtra("action", "refresh_bill_dot");
                    broadcastIntent.putExtra("data", hasNewBill ? "has_new_bill" : "has_no_bill");
                    getActivity().sendBroadcast(broadcastIntent);
                    // The first change to NORMAL opens RegisterSuccessActivity instead of
                    // redrawing, unless RegisterSuccessActivity.wasShown() returns true.
                    if (wasInactive && "NORMAL".equalsIgnoreCase(user.state) && !RegisterSuccessActivity.wasShown()) {
                        Logger.logDebug("my 审核通过，第一次变为正常状态");
                        Activity activity = getActivity();
                        if (activity != null) {
                            RegisterSuccessActivity.shown = true;
                            activity.startActivity(new Intent(activity, RegisterSuccessActivity.class));
                        }
                    } else {
                        Logger.logDebug("my 数据更新，刷新界面");
                        initViews(root);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors clear the spinner in every case but are reported only for a user-started
                // refresh while the fragment is still attached.
                container.setRefreshing(false);
                FragmentActivity activity = getActivity();
                if (userRefresh && activity != null) {
                    ((BaseActivity) activity).handleNetworkError(error);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_my, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Kept for the initViews reruns from onResume and from the network callbacks.
        root = view;
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible to a logged-in user, the profile is reloaded silently.
        if (isVisibleToUser && QxhApplication.isUserLoggedIn()) {
            Logger.logDebug("my 我的页面可见，开始刷新界面");
            refreshData(false);
        }
    }

    @Override
    public void onResume() {
        Logger.logDebug("my fragment onResume");
        super.onResume();
        // Always redraws from the cached user; a network refresh follows only when shouldRefresh
        // holds.
        initViews(root);
        if (shouldRefresh()) {
            Logger.logDebug("my fragment onResume 需要刷新");
            UserApi.loadAll();
            refreshData(false);
        }
    }

    //判断是否有欠费，且已出账单
    public boolean hasBillAndUnsettled(){
        // Both amounts must be above zero. Example: bill 100 with unsettled 0 returns false, and
        // startRepay then takes its third branch.
        User user = QxhApplication.getCurrentUser();
        boolean hasUnsettled = user.unsettled_amount.compareTo(BigDecimal.ZERO) > 0;
        boolean hasBill = user.bill_amount.compareTo(BigDecimal.ZERO) > 0;
        return hasUnsettled && hasBill;
    }

    @Override
    public void onClick(View v) {
        // Repay anytime and the no-bill panel open the description page when nothing is unsettled
        // (signum 0), otherwise they start the repayment flow. bt_refresh on the wait panel shows
        // the spinner and calls onRefreshStarted as a pull would.
        BaseActivity activity = (BaseActivity) getActivity();
        switch (v.getId()) {
            case R.id.rl_profile:
                AnalyticsUtil.recordClick(activity, "my", "profile");
                activity.gotoActivity(ProfileActivity.class);
                break;
            case R.id.bt_repay:
                AnalyticsUtil.recordClick(activity, "my", "repay");
                startRepay();
                break;
            case R.id.tv_repay_anytime:
            case R.id.rl_no_bill:
                User user = QxhApplication.getCurrentUser();
                if (user.unsettled_amount.signum() == 0) {
                    AnalyticsUtil.recordClick(activity, "my", "repay_desc");
                    activity.gotoActivity(RepayDescActivity.class);
                } else {
                    AnalyticsUtil.recordClick(activity, "my", "repay");
                    startRepay();
                }
                break;
            case R.id.bt_refresh:
                container.setRefreshing(true);
                onRefreshStarted(container);
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // When logged out, the spinner is just stopped; otherwise the refresh runs with its errors
        // reported.
        if (!QxhApplication.isUserLoggedIn()) {
            container.setRefreshing(false);
        } else {
            UserApi.loadAll();
            refreshData(true);
        }
    }
}
