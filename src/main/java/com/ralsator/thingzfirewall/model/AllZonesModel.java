/*
 * Holds a zone's title, description and id as strings, set in the constructor and changeable
 * through setters.
 */
package com.ralsator.thingzfirewall.model;

public class AllZonesModel {
    String zoneTitle;
    String zoneDesc;
    String zoneId;
    /**
     * Arguments come in title, description, id order, which differs from the id-first order of the
     * other row models. All three are Strings, so a swap would still compile.
     */
    public AllZonesModel(String zoneTitle,String zoneDesc,String zoneId) {
        this.zoneTitle = zoneTitle;
        this.zoneDesc = zoneDesc;
        this.zoneId = zoneId;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
    }

    public String getZoneDesc() {
        return zoneDesc;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
