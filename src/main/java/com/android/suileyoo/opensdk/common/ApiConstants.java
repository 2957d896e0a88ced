/*
 * Holds the gateway request address as a mutable static string field.
 */
package com.android.suileyoo.opensdk.common;

public class ApiConstants {

    /**
     * 接口请求地址 .
     */
    public static String url = "https://sdk-gateway.example:443/?opt=put";

}
