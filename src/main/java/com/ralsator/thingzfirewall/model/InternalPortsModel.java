/*
 * Describes one device, with its name, IP text and date, a list of its ports and a visibility
 * flag, and can be sent as a Parcelable. In a Parcel it is three strings, a presence byte, the
 * port list only when that byte is 1, and a final byte for the flag. Reader and writer must keep
 * this exact sequence, because each read depends on where the one before it stopped.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InternalPortsModel implements Parcelable {


    private String deviceName;

    public InternalPortsModel() {
    }

    private String deviceIP;

    private String date;

    private List<InternalPortsDetailsModel> portsDetails;

    /**
     * Only the Parcel constructor sets it; an instance from the no-argument constructor starts as
     * false.
     */
    private boolean isvisible;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<InternalPortsDetailsModel> getPortsDetails() {
        return portsDetails;
    }

    public void setPortsDetails(List<InternalPortsDetailsModel> portsDetails) {
        this.portsDetails = portsDetails;
    }

    public boolean isIsvisible() {
        return isvisible;
    }

    public void setIsvisible(boolean isvisible) {
        this.isvisible = isvisible;
    }

    public static Creator<InternalPortsModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * A null port list comes back as null and an empty one as an empty ArrayList, because the
     * presence byte tells the two cases apart.
     */
    protected InternalPortsModel(Parcel in) {
        deviceName = in.readString();
        deviceIP = in.readString();
        date = in.readString();
        if (in.readByte() == 1) {
            portsDetails = new ArrayList<InternalPortsDetailsModel>();
            in.readList(portsDetails, InternalPortsDetailsModel.class.getClassLoader());
        } else {
            portsDetails = null;
        }
        // Any non-zero byte reads as true; writeToParcel only ever writes 0x01 or 0x00.
        isvisible = in.readByte() != 0x00;
    }

    public static final Creator<InternalPortsModel> CREATOR = new Creator<InternalPortsModel>() {
        @Override
        public InternalPortsModel createFromParcel(Parcel in) {
            return new InternalPortsModel(in);
        }

        @Override
        public InternalPortsModel[] newArray(int size) {
            return new InternalPortsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceIP);
        dest.writeString(date);
        if (portsDetails == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(portsDetails);
        }
        // Written last, after the list, so it must stay the final read in the Parcel constructor.
        dest.writeByte((byte) (isvisible ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
