/*
 * Groups a list of internet-log chart entries under a type label and can be passed as a
 * Parcelable. It uses the same Parcel layout as GraphMainModel: the type string, then a 0 or 1
 * byte, then the list only when that byte is 1.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InternetLogMainModel implements Parcelable {

    private String type;

    private List<InternetLogChartModel> graphList;


    /**
     * A new instance starts with type "24 hours" and a null list. This default is not used when
     * rebuilding from a Parcel, where type takes whatever was written, including null.
     */
    public InternetLogMainModel() {
        type = "24 hours";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<InternetLogChartModel> getGraphList() {
        return graphList;
    }

    public void setGraphList(List<InternetLogChartModel> graphList) {
        this.graphList = graphList;
    }

    public static Creator<InternetLogMainModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * List elements are read with InternetLogChartModel's class loader, and the byte check keeps
     * null and empty lists distinct.
     */
    protected InternetLogMainModel(Parcel in) {
        type = in.readString();
        if (in.readByte() == 1) {
            graphList = new ArrayList<InternetLogChartModel>();
            in.readList(graphList, InternetLogChartModel.class.getClassLoader());
        } else {
            graphList = null;
        }
    }

    public static final Creator<InternetLogMainModel> CREATOR = new Creator<InternetLogMainModel>() {
        @Override
        public InternetLogMainModel createFromParcel(Parcel in) {
            return new InternetLogMainModel(in);
        }

        @Override
        public InternetLogMainModel[] newArray(int size) {
            return new InternetLogMainModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeList writes each element through Parcel.writeValue, so each element must be a value
        // that writeValue can handle.
        if (graphList == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(graphList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
