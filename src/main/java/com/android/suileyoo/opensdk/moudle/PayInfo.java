/*
 * Holds the details of one purchase: product name, order id, price, a callback URL and an extra
 * string, with plain getters and setters. Being Serializable, an instance can travel in an Intent
 * or Bundle as an extra. The price is a double, so an amount such as 0.1 is stored inexactly.
 */
package com.android.suileyoo.opensdk.moudle;

import java.io.Serializable;

public class PayInfo implements Serializable{

    private String productName;

    private String productOrderId;

    private double productPrices;

    private String callBackUrl;

    private String ext;

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getExt() {
        return ext;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public double getProductPrices() {
        return productPrices;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setProductPrices(double productPrices) {
        this.productPrices = productPrices;
    }
}
