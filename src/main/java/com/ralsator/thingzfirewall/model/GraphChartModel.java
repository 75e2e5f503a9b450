/*
 * Represents one chart point as four strings, received, send, time and totalHours, and can be
 * passed as a Parcelable. In a Parcel these four strings appear in that order, shared by
 * writeToParcel and the Parcel constructor. All values are kept as text, so any numeric use needs
 * parsing by the caller.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GraphChartModel implements Parcelable {

    private String received;

    private String send;

    private String time;

    private String totalHours;

    /**
     * Leaves all four fields null.
     */
    public GraphChartModel() {
    }

    /**
     * All four parameters are Strings, so callers must keep the order received, send, time,
     * totalHours; a swap would still compile.
     */
    public GraphChartModel(String received, String send, String time, String totalHours) {
        this.received = received;
        this.send = send;
        this.time = time;
        this.totalHours = totalHours;
    }

    public String getReceived() {
        return received;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public static Creator<GraphChartModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Mirrors writeToParcel read for read. A mismatch would push every later value into the wrong
     * field.
     */
    protected GraphChartModel(Parcel in) {
        received=in.readString();
        send = in.readString();
        time = in.readString();
        totalHours = in.readString();

    }

    public static final Creator<GraphChartModel> CREATOR = new Creator<GraphChartModel>() {
        @Override
        public GraphChartModel createFromParcel(Parcel in) {
            return new GraphChartModel(in);
        }

        @Override
        public GraphChartModel[] newArray(int size) {
            return new GraphChartModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(received);
        dest.writeString(send);
        dest.writeString(time);
        dest.writeString(totalHours);
    }

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
