/*
 * Mutable availability sample that can be passed in Parcels. Its two Strings are written and read
 * in the same order, time then status, because a Parcel stores no field names. CREATOR rebuilds
 * instances, including elements of parcelled lists.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable internet availability point: time ("hh:mm:ss aa") and status ("1" connected,
 * "0" disconnected). InternetLogMainModel parcels lists of it.
 */
public class InternetLogChartModel implements Parcelable {

    private String time;
    /**
     * Text "1" or "0", compared as a String.
     */
    private String status;

    /**
     * The no-argument constructor gives an empty sample for callers to fill through setters.
     */
    public InternetLogChartModel() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reads time then status, the order writeToParcel uses.
     */
    protected InternetLogChartModel(Parcel in) {
        time = in.readString();
        status = in.readString();
    }

    /**
     * The framework finds this static field by its name, so renaming it breaks unparcelling.
     */
    public static final Creator<InternetLogChartModel> CREATOR = new Creator<InternetLogChartModel>() {
        @Override
        public InternetLogChartModel createFromParcel(Parcel in) {
            return new InternetLogChartModel(in);
        }

        @Override
        public InternetLogChartModel[] newArray(int size) {
            // Returns a typed array of nulls of the requested size.
            return new InternetLogChartModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and at the same position in the Parcel constructor.
        dest.writeString(time);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
