/*
 * Mutable holder for one notification record, filled through setters. Every field stays at its
 * default, 0 or null, until it is set.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One alarm or threat notification: id, display name, time, message and, for threats, source and
 * destination IP.
 */
public class AlertModel {

    private int alertId;
    private String name;
    private String time;
    private String message;
    /**
     * Stays null unless set, as on records that carry no address.
     */
    private String srcIp;
    private String destIp;

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(String srcIp) {
        this.srcIp = srcIp;
    }

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }
}
