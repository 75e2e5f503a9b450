/*
 * Mutable pair of a control's name and its status.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One filter control of a device ("Ad block", "Safe Search", "Adult") and its status "0" or "1".
 */
public class DeviceControlModel {

    private String deviceName;
    /**
     * A String, so callers compare it with "1" or "0" as text, not as a number.
     */
    private String status;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
