/*
 * Stand-in for the app's HTTP backend (not the real service): repayment endpoints of the stand-in
 * server.
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Repayment;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ServerRepay {

    static void register(QxhServer server) {
        server.route("billPage", ServerRepay::billPage);
        server.route("repaymentSysNote", ServerRepay::repaymentSysNote);
    }

    static String stateDesc(String state) {
        if ("PAID".equals(state)) return "还款成功";
        if ("FAILED".equals(state)) return "还款失败";
        return "处理中";
    }

    /**
     * page_no (from 1), page_size: the user's repayment records, newest first, as
     * data.list[{repayment_no, amount, repay_time, state_desc}] and data.total_count.
     */
    static Reply billPage(Call c) {
        User user = c.user();
        int pageNo = Math.max(1, c.intParam("page_no", 1));
        int pageSize = Math.min(100, Math.max(1, c.intParam("page_size", 10)));
        List<Repayment> mine = new ArrayList<Repayment>();
        for (Repayment r : c.state.repayments) {
            if (r.user_id == user.user_id) mine.add(r);
        }
        mine.sort((a, b) -> Long.compare(b.repay_time, a.repay_time));
        JsonArray list = new JsonArray();
        for (Repayment r : ServerMerchant.page(mine, pageNo, pageSize)) {
            JsonObject row = new JsonObject();
            row.addProperty("repayment_no", r.repayment_no);
            row.addProperty("amount", r.amount);
            row.addProperty("repay_time", r.repay_time);
            row.addProperty("state_desc", stateDesc(r.state));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_count", mine.size());
        data.add("list", list);
        return Reply.ok(data);
    }

    /** The system note as data (a string); status NO_NOTE when there is none. */
    static Reply repaymentSysNote(Call c) {
        String note = c.state.repayment_sys_note;
        if (note == null || note.length() == 0) {
            return Reply.fail("NO_NOTE", "");
        }
        return Reply.ok(note);
    }
}
