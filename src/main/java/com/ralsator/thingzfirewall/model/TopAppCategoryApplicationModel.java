/*
 * Groups one category's name and percentage with a visibility flag and an optional list of
 * TopAppCategoryApplicationDetailModel entries, and moves the whole group through an Android
 * Parcel. The parent writes two strings, a flag byte, a list-presence byte and then the child
 * list. The private Parcel constructor reads these back in that same sequence. Each child is
 * rebuilt by its own Creator, found through the class loader passed to readList.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TopAppCategoryApplicationModel implements Parcelable {
    private String category;
    private String percentage;
    /**
     * Serialised as one byte; the constructor treats any non-zero value as true.
     */
    private boolean isVisible;
    /**
     * May be null; a null list and an empty list survive parcelling as different states because of
     * the marker byte.
     */
    private List<TopAppCategoryApplicationDetailModel> listApplication;

    public TopAppCategoryApplicationModel() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public List<TopAppCategoryApplicationDetailModel> getListApplication() {
        return listApplication;
    }

    public void setListApplication(List<TopAppCategoryApplicationDetailModel> listApplication) {
        this.listApplication = listApplication;
    }


    public static Creator<TopAppCategoryApplicationModel> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<TopAppCategoryApplicationModel> CREATOR = new Creator<TopAppCategoryApplicationModel>() {
        @Override
        public TopAppCategoryApplicationModel createFromParcel(Parcel in) {
            return new TopAppCategoryApplicationModel(in);
        }

        @Override
        public TopAppCategoryApplicationModel[] newArray(int size) {
            return new TopAppCategoryApplicationModel[size];
        }
    };

    private TopAppCategoryApplicationModel(Parcel in) {
        category = in.readString();
        percentage = in.readString();
        isVisible =in.readByte() !=0;
        // A marker of 0x01 means a list follows and is read into a new ArrayList; any other value
        // leaves the field null. For example, a category with two entries writes 0x01 followed by
        // both entries and reads back a two-element list.
        if (in.readByte() == 0x01) {
            listApplication = new ArrayList<TopAppCategoryApplicationDetailModel>();
            in.readList(listApplication, TopAppCategoryApplicationDetailModel.class.getClassLoader());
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
        dest.writeString(category);
        dest.writeString(percentage);
        dest.writeByte((byte)(isVisible?1:0));
        // The marker byte is written before the list so the reader knows whether to call readList;
        // dropping it would make the reader treat the first list bytes as the marker.
        if (listApplication == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listApplication);
        }
    }
}
