/*
 * Holds one application's name, its traffic and session figures as text, and its traffic and
 * session shares as floats, and moves them through an Android Parcel. Instances are built with the
 * no-argument constructor and setters, or rebuilt through CREATOR. The Parcel layout is three
 * strings followed by two 4-byte floats, and the private constructor reads that layout back in the
 * same order.
 */
package com.ralsator.thingzfirewall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopApplicationModel implements Parcelable {

    private String application;
    private String traffic;
    private String session;
    /**
     * Stored as a float, separate from the traffic text, so a value such as 42.5f travels through
     * the parcel unchanged as a number.
     */
    private float trafficPercentage;
    private float sessionPercentage;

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

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public float getTrafficPercentage() {
        return trafficPercentage;
    }

    public void setTrafficPercentage(float trafficPercentage) {
        this.trafficPercentage = trafficPercentage;
    }

    public float getSessionPercentage() {
        return sessionPercentage;
    }

    public void setSessionPercentage(float sessionPercentage) {
        this.sessionPercentage = sessionPercentage;
    }

    public static Creator<TopApplicationModel> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<TopApplicationModel> CREATOR = new Creator<TopApplicationModel>() {
        @Override
        public TopApplicationModel createFromParcel(Parcel in) {
            return new TopApplicationModel(in);
        }

        @Override
        public TopApplicationModel[] newArray(int size) {
            return new TopApplicationModel[size];
        }
    };

    /**
     * Public constructor for building instances with setters; the Parcel constructor is private
     * and reachable only through CREATOR.
     */
    public TopApplicationModel() {

    }

    private TopApplicationModel(Parcel in) {
        application = in.readString();
        traffic = in.readString();
        session = in.readString();
        // The floats are read after all three strings because writeToParcel writes them in that
        // position. Reading them earlier would decode string bytes as numbers.
        trafficPercentage = in.readFloat();
        sessionPercentage = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes application, traffic, session, trafficPercentage and sessionPercentage in that order,
     * which the private constructor mirrors.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(application);
        dest.writeString(traffic);
        dest.writeString(session);
        dest.writeFloat(trafficPercentage);
        dest.writeFloat(sessionPercentage);
    }


}
