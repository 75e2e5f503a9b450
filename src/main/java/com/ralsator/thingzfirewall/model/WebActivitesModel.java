/*
 * Plain holder for one web-activity row: a site, its visit count and share, and its estimated time
 * and share, all as strings. It does not implement Parcelable, so it cannot be placed in a Bundle
 * or Intent as it stands.
 */
package com.ralsator.thingzfirewall.model;

/**
 * No constructor is declared, so the default one leaves every field null until the setters run.
 */
public class WebActivitesModel {
    private String webSite;
    private String visit;
    private String visitPercentage;
    private String estimateTime;
    private String estimatePercentage;

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getVisitPercentage() {
        return visitPercentage;
    }

    public void setVisitPercentage(String visitPercentage) {
        this.visitPercentage = visitPercentage;
    }

    public String getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(String estimateTime) {
        this.estimateTime = estimateTime;
    }

    public String getEstimatePercentage() {
        return estimatePercentage;
    }

    public void setEstimatePercentage(String estimatePercentage) {
        this.estimatePercentage = estimatePercentage;
    }
}
