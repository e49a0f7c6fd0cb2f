/*
 * Holder of one check step's name, state and capture settings; the int constants are the values
 * verify_state takes.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * One step of the account check. The two states that still need the user are negative, so
 * "verify_state < 0" means something must be uploaded again.
 */
public class VerifyItem implements Serializable {
    public static final int PENDING_UPLOAD = -2;
    public static final int VERIFY_FAILED = -1;
    public static final int PENDING_VERIFY = 0;
    /**
     * Only VERIFIED is positive, and PENDING_VERIFY (0) needs nothing more from the user.
     */
    public static final int VERIFIED = 1;

    /**
     * photo, photo_with_id or college_info.
     */
    public String name;
    public int verify_state;
    public boolean mandatory_for_activate;
    /**
     * Example picture shown on the capture screen.
     */
    public String sample_url;
    /**
     * Width in pixels the captured photo is scaled to.
     */
    public int width;
}
