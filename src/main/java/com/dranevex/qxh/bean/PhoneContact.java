/*
 * Name and number pair with public fields and no logic.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * A contact offered when typing the phone number to recharge.
 */
public class PhoneContact implements Serializable {
    public String name;
    public String phone;
}
