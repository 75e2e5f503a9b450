/*
 * One row type for a dashboard list that can hold zone, sensor or valve entries, told apart by
 * dataType. It combines the fields of the zone, sensor and valve row models. Every row therefore
 * carries all nineteen values, and the constructor needs an argument for each, whatever kind the
 * row is. Counts, readings, statuses and times are all kept as text. Nothing here relates one
 * field to another, and no value is parsed or checked.
 */
package com.ralsator.thingzfirewall.model;

public class DashboardModel {

    /*types of data*/
    public static final int ZONE_TYPE = 0;
    public static final int SENSOR_TYPE = 1;
    public static final int VALVE_TYPE = 2;
    /**
     * Any int is accepted; nothing here rejects a value outside 0 to 2.
     */
    public int dataType;
    String zoneTitle;
    String updateTime;
    /**
     * Both counts are strings, so comparing or adding them needs parsing by the caller. Nothing
     * checks that openValves is no larger than totalValves.
     */
    String totalValves;
    String openValves;
    String moistureValue;
    String humidityValue;
    String temperatureValue;
    String batteryValue;
    String sensorTitle;
    String valveTitle;
    /**
     * Kept apart from updateTime; the two are set independently, and neither is derived from the
     * other.
     */
    String valveUpdateTime;
    String valveStatus;
    String valveBattery;
    String valveId;
    String zoneId;
    String zoneDesc;
    String deviceId;
    String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Takes all nineteen values by position, eighteen of them Strings, so a swapped pair still
     * compiles. dataType is the twelfth argument, between sensorTitle and valveTitle, and splits
     * the sensor-side arguments from the valve-side ones. For example, the thirteenth argument
     * lands in valveTitle, not sensorTitle. Null is stored as given for any field.
     */
    public DashboardModel(String zoneId, String zoneTitle, String zoneDesc, String updateTime, String totalValves, String openValves, String moistureValue, String humidityValue, String temperatureValue, String batteryValue, String sensorTitle, int dataType,
                          String valveTitle, String valveUpdateTime, String valveStatus, String valveBattery, String valveId,String deviceId,String serialNumber) {
        this.deviceId = deviceId;
        this.zoneDesc = zoneDesc;
        this.zoneId = zoneId;
        this.dataType = dataType;
        this.zoneTitle = zoneTitle;
        this.updateTime = updateTime;
        this.totalValves = totalValves;
        this.openValves = openValves;
        this.moistureValue = moistureValue;
        this.humidityValue = humidityValue;
        this.temperatureValue = temperatureValue;
        this.batteryValue = batteryValue;
        this.sensorTitle = sensorTitle;
        this.valveTitle = valveTitle;
        this.valveUpdateTime = valveUpdateTime;
        this.valveStatus = valveStatus;
        this.valveBattery = valveBattery;
        this.valveId = valveId;
        this.serialNumber = serialNumber;
    }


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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getSensorTitle() {
        return sensorTitle;
    }

    public void setSensorTitle(String sensorTitle) {
        this.sensorTitle = sensorTitle;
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

    public String getZoneDesc() {
        return zoneDesc;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
