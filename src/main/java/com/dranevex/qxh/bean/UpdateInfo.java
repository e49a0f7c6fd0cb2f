package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * A newer app version: force_update leaves the user no choice but to upgrade.
 */
public class UpdateInfo implements Serializable {
    public boolean force_update;
    public String description;
    /**
     * Where the APK is downloaded from.
     */
    public String app_url;
}
