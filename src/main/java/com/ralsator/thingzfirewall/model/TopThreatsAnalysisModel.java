/*
 * Holds one threat entry, with a name, category, level and score as text and a whole-number
 * percentage, and moves it through an Android Parcel. Entries can be filled in one call through
 * the five-argument constructor, or built empty and filled through setters. writeToParcel writes
 * four strings and then an int. The private Parcel constructor reads them back in that order, so
 * the two must change together.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopThreatsAnalysisModel implements Parcelable {
    private String threatName;
    private String category;
    private String level;

    public String getThreatName() {
        return threatName;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Arguments are assigned in declaration order: threatName, category, level, score, percentage.
     * Passing two strings in swapped positions compiles but stores them in the wrong fields.
     */
    public TopThreatsAnalysisModel(String threatName, String category, String level, String score, int percentage) {
        this.threatName = threatName;
        this.category = category;
        this.level = level;
        this.score = score;
        this.percentage = percentage;
    }

    public TopThreatsAnalysisModel() {
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * Declared after the accessors but still serialised fourth, after level and before percentage.
     */
    private String score;
    /**
     * An int rather than a string, so it is parcelled with writeInt and readInt, not as text.
     */
    private int percentage;


    public static Creator<TopThreatsAnalysisModel> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<TopThreatsAnalysisModel> CREATOR = new Creator<TopThreatsAnalysisModel>() {
        @Override
        public TopThreatsAnalysisModel createFromParcel(Parcel in) {
            return new TopThreatsAnalysisModel(in);
        }

        @Override
        public TopThreatsAnalysisModel[] newArray(int size) {
            return new TopThreatsAnalysisModel[size];
        }
    };

    private TopThreatsAnalysisModel(Parcel in) {
        threatName = in.readString();
        category = in.readString();
        level = in.readString();
        score = in.readString();
        // Read last because writeToParcel writes the int after all four strings.
        percentage = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(threatName);
        dest.writeString(category);
        dest.writeString(level);
        dest.writeString(score);
        dest.writeInt(percentage);
    }

}
