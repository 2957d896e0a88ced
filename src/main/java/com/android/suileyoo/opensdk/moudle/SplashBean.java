/*
 * Holds one splash-screen entry: separate image URLs for portrait and landscape, start and end
 * dates kept as unparsed strings, and an ad id. Each field has a plain getter and setter with no
 * checks, so any field never set comes back as null.
 */
package com.android.suileyoo.opensdk.moudle;

public class SplashBean {

    private String portraitSplashUrl;

    private String landscapeSplashUrl;

    private String startDate;

    private String endDate;

    private String adid;

    public String getAdid() {
        return adid;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLandscapeSplashUrl() {
        return landscapeSplashUrl;
    }

    public String getPortraitSplashUrl() {
        return portraitSplashUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setLandscapeSplashUrl(String landscapeSplashUrl) {
        this.landscapeSplashUrl = landscapeSplashUrl;
    }

    public void setPortraitSplashUrl(String portraitSplashUrl) {
        this.portraitSplashUrl = portraitSplashUrl;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
