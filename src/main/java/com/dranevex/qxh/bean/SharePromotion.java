package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * The invite-a-friend offer (promotions call): the bonus both sides get, and the text and link of
 * the invitation that is shared.
 */
public class SharePromotion implements Serializable {
    /**
     * e.g. "10元"
     */
    public String bonus;
    public String title;
    public String description;
    /**
     * Page the invitation links to.
     */
    public String url;
}
