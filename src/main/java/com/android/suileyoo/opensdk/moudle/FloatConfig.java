/*
 * Holds the floating-window settings: the full icon URL, two edge icon URLs and the list of menu
 * items. FloatWindow.show loads it and returns early when it is null or its item list is null or
 * empty. The edge URLs are read when the icon snaps to the left or right side.
 */
package com.android.suileyoo.opensdk.moudle;

import java.util.List;

public class FloatConfig {

    private String floatIconUrl;

    private String floatLeftIconUrl;

    private String floatRightIconUrl;

    private List<FloatItem> floatData;

    public List<FloatItem> getFloatData() {
        return floatData;
    }

    public String getFloatIconUrl() {
        return floatIconUrl;
    }

    public String getFloatLeftIconUrl() {
        return floatLeftIconUrl;
    }

    public String getFloatRightIconUrl() {
        return floatRightIconUrl;
    }

    public void setFloatData(List<FloatItem> floatData) {
        this.floatData = floatData;
    }

    public void setFloatIconUrl(String floatIconUrl) {
        this.floatIconUrl = floatIconUrl;
    }

    public void setFloatLeftIconUrl(String floatLeftIconUrl) {
        this.floatLeftIconUrl = floatLeftIconUrl;
    }

    public void setFloatRightIconUrl(String floatRightIconUrl) {
        this.floatRightIconUrl = floatRightIconUrl;
    }
}
