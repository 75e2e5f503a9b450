/*
 * Holds the application name, traffic and percentage text of one entry inside a
 * TopAppCategoryApplicationModel category, and moves it through an Android Parcel. All three
 * values are kept as strings, so any number formatting has to happen before they are set. The
 * private Parcel constructor must read the strings in the same order writeToParcel writes them:
 * application, traffic, percentage.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopAppCategoryApplicationDetailModel implements Parcelable {
    private String application;
    private String traffic;
    private String percentage;

    public TopAppCategoryApplicationDetailModel() {
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public static Creator<TopAppCategoryApplicationDetailModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * The parent category's readList call locates this Creator through the class loader and uses
     * it to rebuild each child entry.
     */
    public static final Creator<TopAppCategoryApplicationDetailModel> CREATOR = new Creator<TopAppCategoryApplicationDetailModel>() {
        @Override
        public TopAppCategoryApplicationDetailModel createFromParcel(Parcel in) {
            return new TopAppCategoryApplicationDetailModel(in);
        }

        @Override
        public TopAppCategoryApplicationDetailModel[] newArray(int size) {
            return new TopAppCategoryApplicationDetailModel[size];
        }
    };

    private TopAppCategoryApplicationDetailModel(Parcel in) {
        application = in.readString();
        traffic = in.readString();
        percentage = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read contract for the private constructor; a mismatch shifts
     * each value into the next field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(application);
        dest.writeString(traffic);
        dest.writeString(percentage);
    }

}
