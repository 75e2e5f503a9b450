/*
 * Holds one list row for a valve or zone as strings, with an int dataType tag so both kinds can
 * share a single list. Values such as valveStatus and valveBattery are stored as given, with no
 * parsing or checks.
 */
package com.ralsator.thingzfirewall.model;

public class AllValvesModel {

    /*types of data*/
    public static final int ZONE_TYPE = 0;
    public static final int VALVE_TYPE = 2;

    String valveTitle;
    String valveUpdateTime;
    String valveStatus;
    String valveBattery;
    String valveId;
    String zoneId;
    String zoneTitle;
    /**
     * Nothing limits it to ZONE_TYPE or VALVE_TYPE; any int passed in is kept.
     */
    public int dataType;
    String deviceId;
    String serialNumber;

    /**
     * Nine of the ten parameters are Strings, in an order unlike the field order, so swapped
     * arguments compile without warning. dataType is the eighth argument, and nulls are stored
     * unchanged.
     */
    public AllValvesModel(String zoneId, String zoneTitle, String valveTitle, String valveUpdateTime, String valveStatus, String valveBattery, String valveId,int dataType,String deviceId,String serialNumber) {
        this.zoneId = zoneId;
        this.dataType = dataType;
        this.zoneTitle = zoneTitle;
        this.valveTitle = valveTitle;
        this.valveUpdateTime = valveUpdateTime;
        this.valveStatus = valveStatus;
        this.valveBattery = valveBattery;
        this.valveId = valveId;
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;
    }

    public String getValveTitle() {
        return valveTitle;
    }

    public void setValveTitle(String valveTitle) {
        this.valveTitle = valveTitle;
    }

    public String getValveUpdateTime() {
        return valveUpdateTime;
    }

    public void setValveUpdateTime(String valveUpdateTime) {
        this.valveUpdateTime = valveUpdateTime;
    }

    public String getValveStatus() {
        return valveStatus;
    }

    public void setValveStatus(String valveStatus) {
        this.valveStatus = valveStatus;
    }

    public String getValveBattery() {
        return valveBattery;
    }

    public void setValveBattery(String valveBattery) {
        this.valveBattery = valveBattery;
    }

    public String getValveId() {
        return valveId;
    }

    public void setValveId(String valveId) {
        this.valveId = valveId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
    }

    /**
     * Both return compile-time constants: 0 for zones and 2 for valves.
     */
    public static int getZoneType() {
        return ZONE_TYPE;
    }

    public static int getValveType() {
        return VALVE_TYPE;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
