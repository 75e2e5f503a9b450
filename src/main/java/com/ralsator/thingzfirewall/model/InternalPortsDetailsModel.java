/*
 * Holds one port's name and message as a Parcelable; it is the element type of
 * InternalPortsModel's port list. The two strings are written and read in the order name, then
 * message.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalPortsDetailsModel implements Parcelable {

    private String portName;
    private String portMessage;

    /**
     * Leaves both fields null until setters fill them.
     */
    public InternalPortsDetailsModel() {
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortMessage() {
        return portMessage;
    }

    public void setPortMessage(String portMessage) {
        this.portMessage = portMessage;
    }

    public static Creator<InternalPortsDetailsModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads the fields in write order. InternalPortsModel passes this class's loader to readList,
     * so list elements are found and rebuilt through this CREATOR.
     */
    protected InternalPortsDetailsModel(Parcel in) {
        portName = in.readString();
        portMessage = in.readString();

    }

    public static final Creator<InternalPortsDetailsModel> CREATOR = new Creator<InternalPortsDetailsModel>() {
        @Override
        public InternalPortsDetailsModel createFromParcel(Parcel in) {
            return new InternalPortsDetailsModel(in);
        }

        @Override
        public InternalPortsDetailsModel[] newArray(int size) {
            return new InternalPortsDetailsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(portName);
        dest.writeString(portMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
