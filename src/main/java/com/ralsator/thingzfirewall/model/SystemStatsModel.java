/*
 * Immutable statistic: the constructor sets the name and value, and there are no setters.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One hardware statistic of the appliance (CPU, RAM, DISK or TEMP) and its whole-number value.
 */
public class SystemStatsModel {

    private String name;
    /**
     * An int, so any fraction is already gone by the time it reaches this class.
     */
    private int value;

    public SystemStatsModel(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
