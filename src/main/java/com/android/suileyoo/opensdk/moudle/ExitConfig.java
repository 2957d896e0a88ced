/*
 * Holds data for an exit prompt: an image URL, button text, start and end time strings, an ad id
 * and a launch effect. Each field has a plain getter and setter with no validation or conversion.
 * The times stay as raw strings, so any parsing or comparison is left to callers.
 */
package com.android.suileyoo.opensdk.moudle;

public class ExitConfig {

    private String imageUrl;

    private String buttonText;

    private String startTime;

    private String endTime;

    private String adid;
    //启动效果
    private String launchEffect;

    public String getAdid() {
        return adid;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLaunchEffect() {
        return launchEffect;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLaunchEffect(String launchEffect) {
        this.launchEffect = launchEffect;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
