/*
 * Mutable holder for one attack record, filled through its setters. The number fields default to 0
 * and the string fields to null until they are set.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One AI-detected attack: its id, source and destination, confidence percentage, status
 * (0 allowed, 1 blocked, 2 pending), type (1 DDoS, 2 bot, 3 scanning) and time.
 */
public class AIAttackDetectionModel {

    private int id;
    private String destination;
    private String source;
    /**
     * A whole number; nothing here limits it to 0–100.
     */
    private int percentage;
    /**
     * The setter accepts any int; the class comment lists the values that have a meaning.
     */
    private int status;
    private int type;
    /**
     * Kept as the supplied text; nothing here parses it.
     */
    private String dateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
