/*
 * Mutable holder for one blocking time slot, filled through setters. Days and times are kept as
 * text, and status is an int.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One internet blocking slot: id, days (space-separated or "Everyday"), start and end time
 * ("HH:mm:ss") and status (1 enabled).
 */
public class InternetBlockingModel {

    private int slotId;
    /**
     * A single string, so it is either one word or several day names joined by spaces.
     */
    private String days;
    /**
     * Text such as "08:00:00"; nothing here parses or compares the times.
     */
    private String startTime;
    private String endTime;
    /**
     * Any value other than 1 counts as not enabled.
     */
    private int status;

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
