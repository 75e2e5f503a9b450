/*
 * Holds one list row for zone or sensor data as plain strings, with an int dataType tag so zone
 * rows and sensor rows can share a single list. Readings such as moisture, humidity, temperature
 * and battery are kept exactly as given. Nothing parses or checks them, so any formatting is left
 * to whoever builds or shows the row.
 */
package com.ralsator.thingzfirewall.model;

public class AllSensorsModel {

    /*types of data*/
    public static final int ZONE_TYPE = 0;
    public static final int SENSOR_TYPE = 1;
    /**
     * Set by the constructor and writable directly. Nothing checks that it equals ZONE_TYPE or
     * SENSOR_TYPE, so a value such as 2 is kept as it is.
     */
    public int dataType;
    String moistureValue;
    String humidityValue;
    String temperatureValue;
    String batteryValue;
    String sensorTitle;
    String updateTime;
    String zoneId;
    String zoneTitle;
    String deviceId;
    String serialNumber;

    /**
     * Ten of the eleven parameters are Strings, and their order differs from the field order, so
     * two swapped arguments still compile. Callers must follow this exact order, with dataType as
     * the ninth argument. Null values are stored unchanged.
     */
    public AllSensorsModel(String zoneId, String zoneTitle, String updateTime, String moistureValue, String humidityValue, String temperatureValue, String batteryValue, String sensorTitle,int dataType,String deviceId,String serialNumber) {
        this.dataType = dataType;
        this.zoneId = zoneId;
        this.zoneTitle = zoneTitle;
        this.updateTime = updateTime;
        this.moistureValue = moistureValue;
        this.humidityValue = humidityValue;
        this.temperatureValue = temperatureValue;
        this.batteryValue = batteryValue;
        this.sensorTitle = sensorTitle;
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }


    public String getMoistureValue() {
        return moistureValue;
    }

    public void setMoistureValue(String moistureValue) {
        this.moistureValue = moistureValue;
    }

    public String getHumidityValue() {
        return humidityValue;
    }

    public void setHumidityValue(String humidityValue) {
        this.humidityValue = humidityValue;
    }

    public String getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(String temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public String getBatteryValue() {
        return batteryValue;
    }

    public void setBatteryValue(String batteryValue) {
        this.batteryValue = batteryValue;
    }

    public String getSensorTitle() {
        return sensorTitle;
    }

    public void setSensorTitle(String sensorTitle) {
        this.sensorTitle = sensorTitle;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }


    /**
     * Static accessors for the tag constants that need no instance; they return 0 and 1
     * respectively.
     */
    public static int getZoneType() {
        return ZONE_TYPE;
    }

    public static int getSensorType() {
        return SENSOR_TYPE;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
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
