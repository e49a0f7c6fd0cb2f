package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * What the pay result offers next (data.next_action / data.pop_action): a title with an icon that
 * opens an app route or a web page, like a message target.
 */
public class OrderAction implements Serializable {
    public String title;
    public String icon_url;
    public String app_target;
    public String context;
}
