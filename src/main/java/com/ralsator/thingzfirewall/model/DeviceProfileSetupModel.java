/*
 * Holds one entry of date, destination, up rate, down rate and type, all as strings, and can be
 * passed inside Android Parcels. The fields are declared between the accessors, but writeToParcel
 * and the Parcel constructor fix the Parcel order as date, destination, upRate, downRate, type.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceProfileSetupModel implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel. It can be declared before the fields
     * because it only calls the constructor when a Parcel is actually read.
     */
    public static final Creator<DeviceProfileSetupModel> CREATOR = new Creator<DeviceProfileSetupModel>() {
        @Override
        public DeviceProfileSetupModel createFromParcel(Parcel in) {
            return new DeviceProfileSetupModel(in);
        }

        @Override
        public DeviceProfileSetupModel[] newArray(int size) {
            return new DeviceProfileSetupModel[size];
        }
    };

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    private String destination;

    private String upRate;

    public String getUpRate() {
        return upRate;
    }

    public void setUpRate(String upRate) {
        this.upRate = upRate;
    }

    public String getDownRate() {
        return downRate;
    }

    public void setDownRate(String downRate) {
        this.downRate = downRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String downRate;

    private String type;

    /**
     * Leaves all five fields null until setters fill them.
     */
    public DeviceProfileSetupModel(){}

    public static Creator<DeviceProfileSetupModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads five strings in the order writeToParcel writes them. A new field must be added at the
     * same position in both methods, or every later value shifts into the wrong field.
     */
    protected DeviceProfileSetupModel(Parcel in) {
        date = in.readString();
        destination=in.readString();
        upRate = in.readString();
        downRate = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(destination);
        dest.writeString(upRate);
        dest.writeString(downRate);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
