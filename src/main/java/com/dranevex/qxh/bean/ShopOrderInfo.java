package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * An item a campaign page sells: kept as the strings the page passed; item_meta_id holds a number.
 */
public class ShopOrderInfo implements Serializable {
    public String merchant_account_no;
    public String item_meta_id;
    public String amount;
    public String item_name;
    public boolean can_use_coupon;
}
