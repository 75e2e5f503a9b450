/*
 * Carries a name, an int progress value and a colour code string, and can be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor work as a
 * pair: the fields are written as string, int, string and must be read back in that same order.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildBehaviourModel implements Parcelable {

    private String name;
    private int progress;
    private String colorCode;

    /**
     * Leaves the fields at their defaults: both strings null and progress 0.
     */
    public ChildBehaviourModel() {
    }

    public ChildBehaviourModel(String name, int progress, String colorCode) {
        this.name = name;
        this.progress = progress;
        this.colorCode = colorCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public static Creator<ChildBehaviourModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Private, so only CREATOR can build an instance from a Parcel. The reads mirror
     * writeToParcel; changing the order on one side but not the other would read the int where a
     * string was written.
     */
    private ChildBehaviourModel(Parcel in) {
        name = in.readString();
        progress = in.readInt();
        colorCode = in.readString();

    }

    public static final Creator<ChildBehaviourModel> CREATOR = new Creator<ChildBehaviourModel>() {
        @Override
        public ChildBehaviourModel createFromParcel(Parcel parcel) {
            return new ChildBehaviourModel(parcel);
        }

        @Override
        public ChildBehaviourModel[] newArray(int i) {
            return new ChildBehaviourModel[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(progress);
        dest.writeString(colorCode);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
