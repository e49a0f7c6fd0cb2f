/*
 * Serializable holder of the account, credit and verification state, with no logic; the BigDecimal
 * amounts and verify_items are preset so missing values read as zero or empty.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The logged-in user as the account and profile calls return it. Amounts start at zero, because
 * the screens calculate with them without null checks.
 */
public class User implements Serializable {
    public long user_id;
    /**
     * Session token; logged in means a user holding one.
     */
    public String user_token;
    public String user_name;
    public String cellphone;
    public String identity_id;
    public String email;
    public String avatar_url;
    /**
     * NORMAL, INACTIVE, REJECT or BLOCK.
     */
    public String state;
    /**
     * The org and reject texts are plain strings with no default, so any of them may be null.
     */
    public String org;
    public String org_desc;
    public String level_comment;
    public String reject_title;
    public String reject_comment;

    /**
     * 信用额度
     */
    public BigDecimal credit_limit = BigDecimal.ZERO;
    /**
     * 可用额度
     */
    public BigDecimal usable_balance = BigDecimal.ZERO;
    /**
     * 已出账单应还金额
     */
    public BigDecimal amount_to_repay = BigDecimal.ZERO;
    /**
     * 未出账单金额
     */
    public BigDecimal unsettled_amount = BigDecimal.ZERO;
    /**
     * Bill and interest figures, also preset to zero.
     */
    public BigDecimal bill_amount = BigDecimal.ZERO;
    public BigDecimal interest = BigDecimal.ZERO;
    public BigDecimal email_increase = BigDecimal.ZERO;
    public String bill_duration;
    public String unsettled_duration;
    /**
     * Primitives such as is_overdue, bill_day and repay_day read as false or 0 when absent.
     */
    public boolean is_overdue;

    /**
     * 账单日与到期还款日(每月几号)
     */
    public int bill_day;
    public int repay_day;
    /**
     * 预计还款日, epoch millis; 0 when there is no bill.
     */
    public long expected_repay_date;
    public long last_bill_id;
    public int total_coupon_count;

    public InterestDetail interest_detail;
    public List<BankCard> bound_bank_cards;
    /**
     * Preset to an empty array so loops over the items need no null check; bound_bank_cards above
     * has no default and can be null.
     */
    public VerifyItem[] verify_items = new VerifyItem[0];
}
