/*
 * Groups a list of GraphChartModel points under a type label and can be passed as a Parcelable. In
 * a Parcel it is the type string, then a marker byte, then the list itself only when the marker is
 * 1.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GraphMainModel implements Parcelable {

    private String type;

    private List<GraphChartModel> graphList;

    public GraphMainModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<GraphChartModel> getGraphList() {
        return graphList;
    }

    public void setGraphList(List<GraphChartModel> graphList) {
        this.graphList = graphList;
    }

    public static Creator<GraphMainModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * The marker byte brings a null list back as null and an empty list back as a new empty
     * ArrayList. For example, a list of two points is written as 1 followed by the list, and read
     * into a fresh ArrayList using GraphChartModel's class loader.
     */
    protected GraphMainModel(Parcel in) {
        type= in.readString();
        if (in.readByte() == 1) {
            graphList = new ArrayList<GraphChartModel>();
            in.readList(graphList, GraphChartModel.class.getClassLoader());
        } else {
            graphList = null;
        }
    }

    public static final Creator<GraphMainModel> CREATOR = new Creator<GraphMainModel>() {
        @Override
        public GraphMainModel createFromParcel(Parcel in) {
            return new GraphMainModel(in);
        }

        @Override
        public GraphMainModel[] newArray(int size) {
            return new GraphMainModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Writing 0 and skipping writeList is exactly what the reader's null branch expects.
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
