/*
 * Plain holder for one zone's display values: a title, an update time, total and open valve
 * counts, and moisture, humidity, temperature and battery readings, all kept as strings. The
 * eight-argument constructor fills every field at once, and the setters can replace any of them
 * later. It is not Parcelable, so passing it between Android components needs conversion.
 */
package com.ralsator.thingzfirewall.model;

public class ZoneModel {
    /**
     * All eight parameters are Strings, so the compiler cannot catch swapped arguments. The order
     * is title, update time, total valves, open valves, moisture, humidity, temperature, battery.
     */
    public ZoneModel(String zoneTitle, String updateTime, String totalValves, String openValves, String moistureValue, String humidityValue, String temperatureValue, String batteryValue) {
        this.zoneTitle = zoneTitle;
        this.updateTime = updateTime;
        this.totalValves = totalValves;
        this.openValves = openValves;
        this.moistureValue = moistureValue;
        this.humidityValue = humidityValue;
        this.temperatureValue = temperatureValue;
        this.batteryValue = batteryValue;
    }

    /**
     * These fields have no access modifier, so code in the same package can read or change them
     * directly, bypassing the accessors.
     */
    String zoneTitle;
    String updateTime;
    String totalValves;
    String openValves;
    String moistureValue;
    String humidityValue;
    String temperatureValue;
    String batteryValue;

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTotalValves() {
        return totalValves;
    }

    public void setTotalValves(String totalValves) {
        this.totalValves = totalValves;
    }

    public String getOpenValves() {
        return openValves;
    }

    public void setOpenValves(String openValves) {
        this.openValves = openValves;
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

}
