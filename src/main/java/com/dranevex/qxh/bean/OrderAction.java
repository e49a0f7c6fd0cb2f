package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * What the pay result offers next (data.next_action / data.pop_action). It travels with the order
 * to the success screen; no screen reads its fields yet, so none are kept.
 */
public class OrderAction implements Serializable {
}
