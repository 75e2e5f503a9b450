/*
 * Mutable holder for one rule, filled through setters. Field names use underscores, and the
 * accessors keep those names, such as getDevice_name.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One security policy rule: id, device name and IP, destination, message and type ("1" IP,
 * "2" domain, other port).
 */
public class RuleModel {

    private int ruleId;
    private String device_name;
    private String ip;
    private String destination;
    private String rule_message;
    /**
     * A String code, so callers compare it with "1" and "2" as text; any other value means port.
     */
    private String type;

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getRule_message() {
        return rule_message;
    }

    public void setRule_message(String rule_message) {
        this.rule_message = rule_message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
