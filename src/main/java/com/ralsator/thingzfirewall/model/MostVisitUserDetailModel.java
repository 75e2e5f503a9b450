/*
 * Holds four text values for one detail entry (a site, a visit percentage, a number and an
 * estimated time) and copies them through an Android Parcel. The Parcel constructor reads the
 * strings in the same order writeToParcel writes them: webSite, visitPercentage, number,
 * estimateTime. Adding or reordering a field needs the same change in both places, or values land
 * in the wrong fields. MostActiveVisitWebUserModel keeps these entries in its child list and
 * restores them with readList using this class's loader.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MostVisitUserDetailModel implements Parcelable {
    private String webSite;
    private String visitPercentage;
    private String number;
    private String estimateTime;

    public MostVisitUserDetailModel() {
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getVisitPercentage() {
        return visitPercentage;
    }

    public void setVisitPercentage(String visitPercentage) {
        this.visitPercentage = visitPercentage;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(String estimateTime) {
        this.estimateTime = estimateTime;
    }

    public static Creator<MostVisitUserDetailModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * readList in MostActiveVisitWebUserModel reaches this Creator through the class loader it is
     * given, so each list element is rebuilt by the private Parcel constructor.
     */
    public static final Creator<MostVisitUserDetailModel> CREATOR = new Creator<MostVisitUserDetailModel>() {
        @Override
        public MostVisitUserDetailModel createFromParcel(Parcel in) {
            return new MostVisitUserDetailModel(in);
        }

        @Override
        public MostVisitUserDetailModel[] newArray(int size) {
            return new MostVisitUserDetailModel[size];
        }
    };

    private MostVisitUserDetailModel(Parcel in) {
        webSite = in.readString();
        visitPercentage = in.readString();
        number = in.readString();
        estimateTime = in.readString();

    }

    /**
     * Returns 0 because no field holds a file descriptor or another special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webSite);
        dest.writeString(visitPercentage);
        dest.writeString(number);
        dest.writeString(estimateTime);
    }

}
