/*
 * Public-field holder with no logic; a null or empty choice array switches the answer to free
 * text.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * Security question asked before a payment; choice is null or empty when the answer is typed.
 */
public class Question implements Serializable {
    public String question;
    public String[] choice;
}
