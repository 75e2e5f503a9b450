/*
 * Mutable holder for one profiled destination, filled through setters. All three fields are
 * Strings and stay null until set.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One profiled destination of a device: its type ("1".."3"), IP and URL ("-" when none).
 */
public class DeviceProfilingModel {

    /**
     * A String code, so it is compared as text, not as a number.
     */
    private String type;
    private String ip;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
