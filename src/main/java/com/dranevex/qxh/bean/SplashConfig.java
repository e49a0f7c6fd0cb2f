package com.dranevex.qxh.bean;

import java.io.Serializable;

/**
 * Ad shown on the start screen between start_time and end_time (epoch millis, both inclusive).
 */
public class SplashConfig implements Serializable {
    public String image_url;
    public long start_time;
    public long end_time;
    public int display_duration_in_second;
}
