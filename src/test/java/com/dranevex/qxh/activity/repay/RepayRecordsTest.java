/*
 * Checks the repayment record list, the record detail and interest pages, and the rules and
 * bill-info pages, all read from the stub server's data. The list test edits a record's time and
 * state on the server, then follows that row to its breakdown and interest detail. The paging test
 * starts from a failed load and adds records so that pages of 15 show. It checks that each page
 * loads only once and that a pull refresh starts over from page one. The last test checks bill
 * dates against what DateUtils works out for today. addRecord appends a paid record of 10.00 at a
 * given offset from now.
 */
package com.dranevex.qxh.activity.repay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BillInfoActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.RepayRecord;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.DateUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepayRecordsTest extends RepayTestCase {

    @Test
    public void aRecordOpensItsBreakdownAndItsInterestDetail() throws Exception {
        // Yesterday at 15:30:00, so the detail's time can be checked by its clock part alone.
        Calendar afternoon = Calendar.getInstance();
        afternoon.add(Calendar.DAY_OF_MONTH, -1);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 30);
        afternoon.set(Calendar.SECOND, 0);
        server.state().repayments.get(1).repay_time = afternoon.getTimeInMillis();
        server.state().repayments.get(1).state = "FAILED";
        // The list loads its records asynchronously, so the test waits for the two records from
        // the data.
        RepaymentListActivity list = open(screen(RepaymentListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.lv_repay_records);
        await(() -> list.adapter.getCount() == 2);
        // Row 0 shows the record edited above, RP2002, which is index 1 in the server's list:
        // 500.00 and failed.
        View first = list.adapter.getView(0, null, rows);
        assertEquals("￥500.00", ((TextView) first.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("还款失败", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
        shadowOf(rows).performItemClick(0);
        Intent detailIntent = next(list, RepaymentDetailActivity.class);
        assertEquals("RP2002", ((RepayRecord) detailIntent.getSerializableExtra("repay_record")).repayment_no);

        RepaymentDetailActivity detail = open(detailIntent);
        await(() -> detail.findViewById(R.id.rl_repay_record).getVisibility() == View.VISIBLE);
        assertEquals("还款失败", text(detail, R.id.tv_status));
        // The breakdown splits the 500.00 paid into a 480.00 bill and 20.00 interest: 480.00 +
        // 20.00 = 500.00.
        assertEquals("￥480.00", text(detail, R.id.tv_bill_amount));
        assertEquals("(6月1日-6月30日)", text(detail, R.id.tv_bill_duration));
        assertEquals("￥20.00", text(detail, R.id.tv_interest));
        // The unsettled line stays hidden for this record.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_unsettle).getVisibility());
        assertEquals("尾号6789(工商银行)", text(detail, R.id.tv_card));
        assertTrue(text(detail, R.id.tv_time).endsWith(" 15:30:00"));
        // The interest tip opens the interest detail for the same record.
        detail.findViewById(R.id.tv_interest_tip).performClick();

        InterestDetailActivity interest = open(next(detail, InterestDetailActivity.class));
        assertEquals("应还款日 7月10日，逾期利息明细如下", text(interest, R.id.tv_info));
        assertEquals("0.05%/天", text(interest, R.id.tv_ratio));
        assertEquals("8", text(interest, R.id.tv_date));
        assertEquals("￥20.00", text(interest, R.id.tv_interest));
    }

    @Test
    public void recordsReloadAfterAnErrorComeInPagesOf15OnceEachAndRefreshOnAPull() throws Exception {
        // With repayments null, the server fails the request and the list shows the reload view
        // and the generic server-error toast; the data is kept to be put back.
        List<ServerModel.Repayment> kept = server.state().repayments;
        server.state().repayments = null;
        RepaymentListActivity list = open(screen(RepaymentListActivity.class));
        await(() -> list.findViewById(R.id.ll_reload).getVisibility() == View.VISIBLE);
        assertEquals("服务器开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
        server.state().repayments = kept;
        // Fifteen paid records, one to fifteen days old, join the two from the data: 17 in all.
        for (int i = 0; i < 15; i++) {
            addRecord("RPX" + i, -86400000L * (i + 1));
        }
        list.findViewById(R.id.ll_reload).performClick();
        // A reload fetches the first page of 15 and hides the reload view.
        await(() -> list.adapter.getCount() == 15);
        assertEquals(View.GONE, list.findViewById(R.id.ll_reload).getVisibility());
        ListView rows = (ListView) list.findViewById(R.id.lv_repay_records);
        // Asking for row 14, the last of a full page, loads the next page. Asking twice must not
        // load it twice, so the count reaches 17 and no more.
        list.adapter.getView(14, null, rows);
        list.adapter.getView(14, null, rows);
        await(() -> list.adapter.getCount() == 17);
        // Row 16 is the last of a short page; once loading stops, no further records have been
        // added.
        list.adapter.getView(16, null, rows);
        await(() -> !list.loading);
        assertEquals(17, list.adapter.getCount());

        addRecord("RPNEW", 0);
        // A pull refresh starts over from page one: the record made now comes first, and only a
        // page of 15 remains.
        list.onRefreshStarted(rows);
        await(() -> "RPNEW".equals(((RepayRecord) list.adapter.getItem(0)).repayment_no));
        assertEquals(15, list.adapter.getCount());

        // The help menu opens the FAQ page in the web activity.
        shadowOf(list).clickMenuItem(R.id.mn_question);
        assertEquals("https://www.lender.example/m/faq#faq-refund",
                next(list, CampaignWebActivity.class).getStringExtra("url"));

        server.state().repayments = new ArrayList<ServerModel.Repayment>();
        RepaymentListActivity empty = open(screen(RepaymentListActivity.class));
        // An empty list shows the empty view instead of rows.
        await(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        // A billPage reply without a list is shown the same way as an empty one.
        server.route("billPage", c -> Reply.ok(new JsonObject()));
        RepaymentListActivity noList = open(screen(RepaymentListActivity.class));
        await(() -> noList.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        stopServer();
        startServer();
    }

    @Test
    public void theRulesAndTheBillInfoShowTheUsersDays() throws Exception {
        RepayDescActivity desc = open(screen(RepayDescActivity.class));
        // The rules text is built from the bill day, the 1st, and the repay day, the 10th.
        assertEquals("每月1日出账单，账单出来后请在10日前还款，逾期将按日收取利息。", text(desc, R.id.tv_desc1));
        desc.findViewById(R.id.tv_question).performClick();
        assertEquals("https://www.app.example/m/faq#faq-refund", next(desc, CampaignWebActivity.class).getStringExtra("url"));
        desc.findViewById(R.id.bt_ok).performClick();
        assertTrue(desc.isFinishing());

        BillInfoActivity bill = open(screen(BillInfoActivity.class));
        // The bill covers a whole month, ending the day before a bill day (the 1st), due on the
        // repay day (the 10th) as the app works it out.
        assertTrue(text(bill, R.id.tv_desc), text(bill, R.id.tv_desc).matches("(\\d+)月1日-\\1月(28|29|30|31)日账单 799.50元"));
        // The last repay date is DateUtils.getEndDate for today with bill day 1 and repay day 10,
        // in yyyy-MM-dd form.
        assertEquals("最后还款日 " + new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.getEndDate(new Date(), 1, 10)),
                text(bill, R.id.tv_time));
        assertEquals("每月1日出账单，10日前还款", text(bill, R.id.tv_date_info));
        bill.findViewById(R.id.bt_confirm).performClick();
        assertTrue(bill.isFinishing());
    }

    /**
     * ago is added to now, so a negative value lies in the past and 0 means now. The record
     * carries the signed-in user's id so the list returns it.
     */
    private void addRecord(String no, long ago) {
        ServerModel.Repayment r = new ServerModel.Repayment();
        r.repayment_no = no;
        r.user_id = user.user_id;
        r.amount = new BigDecimal("10.00");
        r.state = "PAID";
        r.repay_time = System.currentTimeMillis() + ago;
        server.state().repayments.add(r);
    }
}
