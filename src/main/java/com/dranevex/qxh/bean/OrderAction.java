/*
 * Plain serializable data holder with public fields and no logic; being Serializable lets it
 * travel inside the order passed between screens.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * What the pay result offers next (data.next_action / data.pop_action). It travels with the order
 * to the success screen, which shows its title (and icon) and opens its route key on a tap.
 */
public class OrderAction implements Serializable {

    public String title;

    public String icon_url;

    /** A key of AppConfig.activityRouteMap. */
    public String target;
}
