/*
 * Holds one row of a grouped list: a visit value, a percentage string, a visibility flag and an
 * optional list of MostVisitUserDetailModel children, and moves it through an Android Parcel. A
 * Parcel has no field names, only a sequence of values, so the private Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them. The child list is preceded by a
 * one-byte presence marker, which keeps a null list and an empty list distinct after the round
 * trip.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MostActiveVisitWebUserModel implements Parcelable {
    private String visit;
    private String percentage;
    /**
     * Written to the parcel as a single byte, 1 for true and 0 for false; on reading, any non-zero
     * byte counts as true.
     */
    private boolean isVisible;
    private List<MostVisitUserDetailModel> listApplication;

    public MostActiveVisitWebUserModel() {
    }

    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public List<MostVisitUserDetailModel> getListApplication() {
        return listApplication;
    }

    public void setListApplication(List<MostVisitUserDetailModel> listApplication) {
        this.listApplication = listApplication;
    }


    public static Creator<MostActiveVisitWebUserModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android finds this public static field by name when rebuilding instances, so renaming it or
     * making it non-static breaks unparcelling.
     */
    public static final Creator<MostActiveVisitWebUserModel> CREATOR = new Creator<MostActiveVisitWebUserModel>() {
        @Override
        public MostActiveVisitWebUserModel createFromParcel(Parcel in) {
            return new MostActiveVisitWebUserModel(in);
        }

        @Override
        public MostActiveVisitWebUserModel[] newArray(int size) {
            return new MostActiveVisitWebUserModel[size];
        }
    };

    private MostActiveVisitWebUserModel(Parcel in) {
        visit = in.readString();
        percentage = in.readString();
        isVisible =in.readByte() !=0;
        // This second byte is the list marker. For example, a null list writes 0x00 and reads back
        // as null, while an empty list writes 0x01 and reads back as a fresh empty ArrayList.
        if (in.readByte() == 0x01) {
            listApplication = new ArrayList<MostVisitUserDetailModel>();
            in.readList(listApplication, MostVisitUserDetailModel.class.getClassLoader());
        } else {
            listApplication = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(visit);
        dest.writeString(percentage);
        dest.writeByte((byte)(isVisible?1:0));
        if (listApplication == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listApplication);
        }
    }
}
