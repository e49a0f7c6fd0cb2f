/*
 * Stand-in for the app's HTTP backend (not the real service): repayment and bank-card endpoints of
 * the stand-in server. A repayment goes: SMS code request (new card, or bound card after the pay
 * password) -> repay with the code -> the bank pays at once, refuses it, or is PROCESSING until
 * settle_ms has passed. Paying lowers interest, then the bill, then the unsettled amount, and gives
 * the repaid principal back to the usable balance.
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Bank;
import com.dranevex.qxh.server.ServerModel.BankCard;
import com.dranevex.qxh.server.ServerModel.PayNonce;
import com.dranevex.qxh.server.ServerModel.RepayRequest;
import com.dranevex.qxh.server.ServerModel.Repayment;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

public class ServerRepay {

    /** SMS type of the repay codes. */
    static final String SMS_REPAY = "repay";
    static final long NONCE_TTL = 10 * 60 * 1000L;

    static void register(QxhServer server) {
        server.route("billPage", ServerRepay::billPage);
        server.route("repaymentSysNote", ServerRepay::repaymentSysNote);
        server.route("bankInfoByCardNo", ServerRepay::bankInfoByCardNo);
        server.route("allBankCards", ServerRepay::allBankCards);
        server.route("boundCards", ServerRepay::boundCards);
        server.route("verifyPassword", ServerRepay::verifyPassword);
        server.route("requestRepayDynCode", ServerRepay::requestRepayDynCode);
        server.route("requestBindRepayDynCode", ServerRepay::requestBindRepayDynCode);
        server.route("repay", ServerRepay::repay);
        server.route("getRepayment", ServerRepay::getRepayment);
        server.route("repaymentDetail", ServerRepay::repaymentDetail);
        server.route("bindCard", ServerRepay::bindCard);
        server.route("unbindCard", ServerRepay::unbindCard);
    }

    static String stateDesc(String state) {
        if ("PAID".equals(state)) return "还款成功";
        if ("FAILED".equals(state)) return "还款失败";
        return "处理中";
    }

    /** Zero as 0 (the app hides a zero row only then), else two decimals. */
    static BigDecimal money(BigDecimal v) {
        return v == null || v.signum() == 0 ? BigDecimal.ZERO : v.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * page_no (from 1), page_size: the user's repayment records, newest first, as
     * data.list[{repayment_no, amount, repay_time, state_desc}] and data.total_count.
     */
    static Reply billPage(Call c) {
        User user = c.user();
        settleDue(c.state);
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

    // ---- banks and cards

    /** The bank whose bin is the longest prefix of the card number, or null. */
    static Bank bankOfCardNo(ServerState state, String cardNo) {
        Bank best = null;
        for (Bank b : state.banks) {
            if (cardNo.startsWith(b.bin) && (best == null || b.bin.length() > best.bin.length())) best = b;
        }
        return best;
    }

    /** The supported bank of that id and card type, or null. */
    static Bank supportedBank(ServerState state, String bankId, int cardType) {
        for (Bank b : state.banks) {
            if (b.supported && b.bank_id.equals(bankId) && b.card_type == cardType) return b;
        }
        return null;
    }

    static boolean isCardNo(String s) {
        return s.matches("\\d{15,19}");
    }

    static JsonObject bankJson(Bank b) {
        JsonObject json = new JsonObject();
        json.addProperty("bank_id", b.bank_id);
        json.addProperty("bank_name", b.bank_name);
        json.addProperty("bank_icon_url", b.bank_icon_url);
        json.addProperty("card_type", b.card_type);
        json.addProperty("card_type_str", b.card_type_str);
        json.addProperty("supported", b.supported);
        return json;
    }

    /**
     * card_no: the bank and card type of the number's prefix; an unknown prefix answers card_type
     * 0 (the user picks the bank). Unsupported banks answer CARD_NOT_SUPPORTED.
     */
    static Reply bankInfoByCardNo(Call c) {
        c.user();
        String cardNo = c.param("card_no").replace(" ", "");
        if (!isCardNo(cardNo)) {
            return Reply.fail("INVALID_CARD_NO", "请输入正确的银行卡号");
        }
        Bank bank = bankOfCardNo(c.state, cardNo);
        if (bank == null) {
            JsonObject data = new JsonObject();
            data.addProperty("card_type", 0);
            data.addProperty("supported", true);
            return Reply.ok(data);
        }
        if (!bank.supported) {
            return Reply.fail("CARD_NOT_SUPPORTED", "暂不支持" + bank.bank_name + bank.card_type_str + "，请换一张卡");
        }
        return Reply.ok(bankJson(bank));
    }

    /** data.list: each supported bank and card type once, in list order. */
    static Reply allBankCards(Call c) {
        c.user();
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<String>();
        for (Bank b : c.state.banks) {
            if (b.supported && !seen.contains(b.bank_id + "/" + b.card_type)) {
                seen.add(b.bank_id + "/" + b.card_type);
                list.add(bankJson(b));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** data.list: the user's bound cards. */
    static Reply boundCards(Call c) {
        User user = c.user();
        JsonObject data = new JsonObject();
        data.add("list", Reply.toJson(user.bound_bank_cards));
        return Reply.ok(data);
    }

    static BankCard boundCard(User user, String cardId) {
        for (BankCard card : user.bound_bank_cards) {
            if (card.card_id != null && card.card_id.equals(cardId)) return card;
        }
        return null;
    }

    /** password (md5 of salt + password), usage: a nonce valid for 10 minutes, for that usage. */
    static Reply verifyPassword(Call c) {
        User user = c.user();
        if (user.password == null || !user.password.equalsIgnoreCase(c.param("password"))) {
            return Reply.fail("PASSWORD_INCORRECT", "交易密码错误");
        }
        PayNonce nonce = new PayNonce();
        nonce.nonce = c.state.randomHex(12);
        nonce.user_id = user.user_id;
        nonce.usage = c.param("usage");
        nonce.expires_at = c.state.now() + NONCE_TTL;
        c.state.payNonces.put(nonce.nonce, nonce);
        JsonObject data = new JsonObject();
        data.addProperty("nonce", nonce.nonce);
        return Reply.ok(data);
    }

    /** card_id (a new card paid with), from a paid repayment of the user: the card becomes bound. */
    static Reply bindCard(Call c) {
        User user = c.user();
        String cardId = c.param("card_id");
        for (RepayRequest request : c.state.repayRequests.values()) {
            if (request.user_id == user.user_id && request.new_card && cardId.equals(request.card.card_id)
                    && request.repayment != null && "PAID".equals(request.repayment.state)) {
                if (boundCard(user, cardId) == null) {
                    user.bound_bank_cards.add(0, request.card);
                }
                return Reply.ok(null);
            }
        }
        return Reply.fail("CARD_NOT_FOUND", "银行卡不存在");
    }

    /** card_id, password: the bound card is removed. */
    static Reply unbindCard(Call c) {
        User user = c.user();
        if (user.password == null || !user.password.equalsIgnoreCase(c.param("password"))) {
            return Reply.fail("PASSWORD_INCORRECT", "交易密码错误");
        }
        BankCard card = boundCard(user, c.param("card_id"));
        if (card == null) {
            return Reply.fail("CARD_NOT_FOUND", "该银行卡未绑定");
        }
        user.bound_bank_cards.remove(card);
        return Reply.ok(null);
    }

    // ---- repayments

    /** null when amount is the bill (amount_to_repay) or the total with the unsettled amount. */
    static Reply checkAmount(Call c, User user) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.param("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal total = user.amount_to_repay.add(user.unsettled_amount);
        if (amount.signum() <= 0
                || (amount.compareTo(user.amount_to_repay) != 0 && amount.compareTo(total) != 0)) {
            return Reply.fail("INVALID_AMOUNT", "还款金额有误，请刷新后重试");
        }
        return null;
    }

    /** The request, sends its SMS code to the card's phone, answers {repayment_no, amount}. */
    static Reply startRepay(Call c, User user, BankCard card, boolean newCard, Bank bank) {
        RepayRequest request = new RepayRequest();
        request.repayment_no = "RP" + c.state.randomHex(6).toUpperCase();
        request.user_id = user.user_id;
        request.amount = money(new BigDecimal(c.param("amount")));
        request.card = card;
        request.new_card = newCard;
        request.bank = bank;
        c.state.repayRequests.put(request.repayment_no, request);
        c.state.sendSms(card.bank_card_cellphone, SMS_REPAY);
        JsonObject data = new JsonObject();
        data.addProperty("repayment_no", request.repayment_no);
        data.addProperty("amount", request.amount);
        return Reply.ok(data);
    }

    static Reply checkCredit(Call c, boolean withExpiry) {
        if (withExpiry) {
            String expire = c.param("card_expire_time");
            boolean valid = expire.matches("(0[1-9]|1[0-2])\\d\\d") && !YearMonth.of(
                    2000 + Integer.parseInt(expire.substring(2)), Integer.parseInt(expire.substring(0, 2)))
                    .isBefore(YearMonth.now());
            if (!valid) return Reply.fail("INVALID_EXPIRE_TIME", "信用卡有效期有误");
        }
        if (!c.param("card_cvv2").matches("\\d{3}")) {
            return Reply.fail("INVALID_CVV2", "安全码有误");
        }
        return null;
    }

    /**
     * amount, card_no, card_type, bank_id, bank_name, bank_card_cellphone, device_guid, and for
     * credit cards card_expire_time (MMYY) and card_cvv2. A number of another bank or type than
     * chosen answers REPAY_FAILED with more_info (a help page).
     */
    static Reply requestRepayDynCode(Call c) {
        User user = c.user();
        Reply refused = checkAmount(c, user);
        if (refused != null) return refused;
        String cardNo = c.param("card_no");
        if (!isCardNo(cardNo)) {
            return Reply.fail("INVALID_CARD_NO", "请输入正确的银行卡号");
        }
        if (!ServerAccount.isCellphone(c.param("bank_card_cellphone"))) {
            return Reply.fail("INVALID_CELLPHONE", "银行预留手机号格式不正确");
        }
        int cardType = c.intParam("card_type", 0);
        Bank bank = supportedBank(c.state, c.param("bank_id"), cardType);
        if (bank == null) {
            return Reply.fail("CARD_NOT_SUPPORTED", "暂不支持该银行卡，请换一张卡");
        }
        Bank ofNumber = bankOfCardNo(c.state, cardNo);
        if (ofNumber != null && (!ofNumber.bank_id.equals(bank.bank_id) || ofNumber.card_type != cardType)) {
            return Reply.fail("REPAY_FAILED", "银行卡号与所选银行或卡类型不符").with("more_info", "/web/repay_help.html");
        }
        if (cardType == 1) {
            refused = checkCredit(c, true);
            if (refused != null) return refused;
        }
        BankCard card = new BankCard();
        card.bank_id = bank.bank_id;
        card.bank_name = bank.bank_name;
        card.bank_icon_url = bank.bank_icon_url;
        card.card_type = bank.card_type;
        card.card_type_str = bank.card_type_str;
        card.card_tail_no = cardNo.substring(cardNo.length() - 4);
        card.bank_card_cellphone = c.param("bank_card_cellphone");
        card.supported = true;
        return startRepay(c, user, card, true, bank);
    }

    /** amount, card_id (bound), nonce (verifyPassword, usage repay), bank_id, card_cvv2 for credit cards. */
    static Reply requestBindRepayDynCode(Call c) {
        User user = c.user();
        Reply refused = checkAmount(c, user);
        if (refused != null) return refused;
        PayNonce nonce = c.state.payNonces.get(c.param("nonce"));
        if (nonce == null || nonce.user_id != user.user_id || !"repay".equals(nonce.usage)
                || nonce.expires_at < c.state.now()) {
            return Reply.fail("INVALID_NONCE", "交易密码验证已过期，请重新输入");
        }
        BankCard card = boundCard(user, c.param("card_id"));
        if (card == null) {
            return Reply.fail("CARD_NOT_FOUND", "该银行卡未绑定");
        }
        if (card.card_type == 1) {
            refused = checkCredit(c, false);
            if (refused != null) return refused;
        }
        return startRepay(c, user, card, false, supportedBank(c.state, card.bank_id, card.card_type));
    }

    static Reply failed(Repayment r) {
        return Reply.fail("REPAY_FAILED", r.fail_reason).with("more_info", r.more_info);
    }

    /**
     * amount, repayment_no, sms_dyn_code: SUCCESS with {repayment_no, amount, state, card_id};
     * REPAY_FAILED (message, more_info as text) when the bank refuses; PROCESSING while the bank
     * has not answered; ALREADY_FAILED for a failed one sent again; other statuses for a wrong
     * code, amount or repayment.
     */
    static Reply repay(Call c) {
        User user = c.user();
        RepayRequest request = c.state.repayRequests.get(c.param("repayment_no"));
        if (request == null || request.user_id != user.user_id) {
            return Reply.fail("REPAYMENT_NOT_FOUND", "还款订单不存在");
        }
        if (request.repayment != null) {
            if ("FAILED".equals(request.repayment.state)) {
                return Reply.fail("ALREADY_FAILED", request.repayment.fail_reason)
                        .with("more_info", request.repayment.more_info);
            }
            return Reply.fail("ALREADY_SUBMITTED", "该笔还款已提交，请勿重复还款");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.param("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(request.amount) != 0) {
            return Reply.fail("INVALID_AMOUNT", "还款金额有误，请刷新后重试");
        }
        if (!c.state.useSmsCode(request.card.bank_card_cellphone, SMS_REPAY, c.param("sms_dyn_code"))) {
            return Reply.fail("INVALID_SMS_CODE", "验证码错误或已过期");
        }
        Repayment r = new Repayment();
        r.repayment_no = request.repayment_no;
        r.user_id = user.user_id;
        r.amount = request.amount;
        r.repay_time = c.state.now();
        r.state = "PROCESSING";
        r.bank_name = request.card.bank_name;
        r.bank_card_tail_no = request.card.card_tail_no;
        request.repayment = r;
        c.state.repayments.add(r);
        if (r.amount.compareTo(user.amount_to_repay.add(user.unsettled_amount)) > 0) {
            fail(r, "还款金额超过当前欠款", "欠款已变化，请刷新后按最新金额还款");
        } else if (request.bank != null && request.bank.single_limit != null
                && r.amount.compareTo(request.bank.single_limit) > 0) {
            fail(r, "超出银行单笔还款限额", "该卡单笔限额" + money(request.bank.single_limit).toPlainString()
                    + "元，请更换银行卡后重试");
        } else if (request.bank != null && request.bank.settle_ms > 0) {
            request.settle_at = r.repay_time + request.bank.settle_ms;
            return Reply.fail("PROCESSING", "银行处理中，请稍后查看还款结果");
        } else {
            pay(c.state, request);
        }
        if ("FAILED".equals(r.state)) {
            return failed(r);
        }
        return Reply.ok(repaymentJson(r));
    }

    static void fail(Repayment r, String reason, String moreInfo) {
        r.state = "FAILED";
        r.fail_reason = reason;
        r.more_info = moreInfo;
    }

    /** Pays interest, then the bill, then the unsettled amount; a new card gets its card_id. */
    static void pay(ServerState state, RepayRequest request) {
        Repayment r = request.repayment;
        User user = state.user(r.user_id);
        BigDecimal left = r.amount;
        BigDecimal interest = left.min(user.interest).max(BigDecimal.ZERO);
        left = left.subtract(interest);
        BigDecimal bill = left.min(user.bill_amount).max(BigDecimal.ZERO);
        left = left.subtract(bill);
        BigDecimal unsettled = left.min(user.unsettled_amount).max(BigDecimal.ZERO);
        r.interest = money(interest);
        r.bill_amount = money(bill);
        r.unsettled_amount = money(unsettled);
        r.bill_duration = bill.signum() > 0 ? user.bill_duration : null;
        r.unsettled_duration = unsettled.signum() > 0 ? user.unsettled_duration : null;
        r.interest_detail = interest.signum() > 0 ? user.interest_detail : null;

        user.interest = money(user.interest.subtract(interest));
        user.bill_amount = money(user.bill_amount.subtract(bill));
        user.amount_to_repay = money(user.amount_to_repay.subtract(interest).subtract(bill).max(BigDecimal.ZERO));
        user.unsettled_amount = money(user.unsettled_amount.subtract(unsettled));
        user.usable_balance = money(user.usable_balance.add(bill).add(unsettled));
        if (user.amount_to_repay.signum() == 0) {
            user.last_bill_id = 0;
            user.expected_repay_date = 0;
            user.interest_detail = null;
            user.is_overdue = false;
        }
        if (request.new_card) {
            request.card.card_id = String.valueOf(600000000L + Long.parseLong(state.randomHex(3), 16));
        }
        r.card_id = Long.parseLong(request.card.card_id);
        r.state = "PAID";
    }

    /** Pays the PROCESSING repayments whose settle time has come. */
    static void settleDue(ServerState state) {
        for (RepayRequest request : state.repayRequests.values()) {
            if (request.repayment != null && "PROCESSING".equals(request.repayment.state)
                    && request.settle_at <= state.now()) {
                pay(state, request);
            }
        }
    }

    static JsonObject repaymentJson(Repayment r) {
        JsonObject data = new JsonObject();
        data.addProperty("repayment_no", r.repayment_no);
        data.addProperty("amount", r.amount);
        data.addProperty("state", r.state);
        data.addProperty("card_id", r.card_id);
        return data;
    }

    static Repayment repaymentOf(Call c, User user) {
        settleDue(c.state);
        String no = c.param("repayment_no");
        for (Repayment r : c.state.repayments) {
            if (r.user_id == user.user_id && r.repayment_no.equals(no)) return r;
        }
        return null;
    }

    /** repayment_no: {repayment_no, amount, state, card_id}; a FAILED one also has message and more_info. */
    static Reply getRepayment(Call c) {
        Repayment r = repaymentOf(c, c.user());
        if (r == null) {
            return Reply.fail("REPAYMENT_NOT_FOUND", "还款订单不存在");
        }
        Reply reply = Reply.ok(repaymentJson(r));
        if ("FAILED".equals(r.state)) {
            reply.body.addProperty("message", r.fail_reason);
            reply.with("more_info", r.more_info);
        }
        return reply;
    }

    /** repayment_no: the breakdown of one repayment (zero amounts sent as 0). */
    static Reply repaymentDetail(Call c) {
        Repayment r = repaymentOf(c, c.user());
        if (r == null) {
            return Reply.fail("REPAYMENT_NOT_FOUND", "还款订单不存在");
        }
        JsonObject data = repaymentJson(r);
        data.addProperty("bill_amount", money(r.bill_amount));
        data.addProperty("bill_duration", r.bill_duration);
        data.addProperty("interest", money(r.interest));
        data.addProperty("unsettled_amount", money(r.unsettled_amount));
        data.addProperty("unsettled_duration", r.unsettled_duration);
        data.addProperty("bank_name", r.bank_name);
        data.addProperty("bank_card_tail_no", r.bank_card_tail_no);
        data.addProperty("repay_time", r.repay_time);
        if (r.interest_detail != null) {
            data.add("interest_detail", Reply.toJson(r.interest_detail));
        }
        return Reply.ok(data);
    }
}
