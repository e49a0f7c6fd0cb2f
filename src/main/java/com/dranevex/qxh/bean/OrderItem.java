/*
 * Label and value pair for one detail row; the constructor fills both fields and checks neither
 * for null.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * One row of an order detail: a label (item_tip) and its value (item).
 */
public class OrderItem implements Serializable {
    public String item_tip;
    public String item;

    public OrderItem(String item_tip, String item) {
        this.item_tip = item_tip;
        this.item = item;
    }
}
