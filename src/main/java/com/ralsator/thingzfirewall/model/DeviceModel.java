/*
 * Mutable device record that can be passed between screens as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order with the same types, because a
 * Parcel stores no field names. The framework rebuilds instances through CREATOR.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable network device: id, name, IP, MAC, status ("0"/"1"), type ("1".."6") and whether
 * it is the row a notification points at. Screens pass it in the "deviceData" bundle entry.
 */
public class DeviceModel implements Parcelable {

    private int deviceId;
    private String deviceName;
    private String deviceIP;
    private String deviceMac;
    private String deviceStatus;
    private String deviceType;
    /**
     * Parcels as a single byte, since this code writes it with writeByte.
     */
    private boolean notification;

    /**
     * The no-argument constructor gives an empty record for callers to fill through setters.
     */
    public DeviceModel() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DeviceModel(Parcel in) {
        // Fields read in another order would land in the wrong variables or misread the int and
        // the strings.
        deviceId = in.readInt();
        deviceName = in.readString();
        deviceIP = in.readString();
        deviceMac = in.readString();
        deviceStatus = in.readString();
        deviceType = in.readString();
        // writeToParcel writes 1 for true and 0 for false; any byte other than 1 reads back as
        // false.
        notification = in.readByte() == 1;
    }

    /**
     * The framework finds this static field by the name CREATOR, so renaming it breaks
     * unparcelling.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel in) {
            return new DeviceModel(in);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            // Returns a typed array of nulls of the requested size, used when arrays of this type
            // are unparcelled.
            return new DeviceModel[size];
        }
    };

    /**
     * A new field must be added here and at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceIP);
        dest.writeString(deviceMac);
        dest.writeString(deviceStatus);
        dest.writeString(deviceType);
        dest.writeByte((byte) (notification ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }
}
