/*
 * Describes one floating-menu entry. FloatWindow shows name as the label and loads iconUrl into
 * the image. It passes activityClassName to SDKActivity and uses it as the key for the stored
 * click time. updateTimestamp is parsed with Long.parseLong, so it must hold a decimal long.
 */
package com.android.suileyoo.opensdk.moudle;

public class FloatItem {

    private String activityClassName;

    private String iconUrl;

    private String name;

    private String updateTimestamp;

    public String getActivityClassName() {
        return activityClassName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTimestamp(String updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
