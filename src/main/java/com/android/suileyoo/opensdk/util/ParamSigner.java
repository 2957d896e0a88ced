/*
 * Turns request parameter maps into a URL query string and into an MD5 signature. Both sort keys
 * in natural order and join key=value pairs with an ampersand. The query encodes values, while the
 * signature string uses raw values, drops empty values and the sign fields, and appends the secret
 * before hashing.
 */
package com.android.suileyoo.opensdk.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 签名
 */

public class ParamSigner {


    public static String buildQueryString(Map params) {

        String query = "";
        // 第一步：对参数key进行排序
        List keys = new ArrayList(params.keySet());

        // Keys must be mutually comparable, for example all Strings, or the sort throws.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {

            String key = keys.get(i).toString();
            String value = "";
            // A null value is sent as an empty value, and only the value is URL-encoded, not the
            // key. For example, b set to x y and a set to null gives a=&b=x+y.
            if (params.get(key) == null) {

                value = "";

            } else {

                value = params.get(key).toString();
            }
            // 第三步：把所有参数名和参数值串在一起
            if (i == keys.size() - 1) {

                //判断是否末尾，末尾不需要拼接&

                query += key + "=" + URLEncoder.encode(value);

            } else {

                query += key + "=" + URLEncoder.encode(value) + "&";
            }
        }
        return query;

    }

    /**
     * 签名
     *
     * @param params
     * @return
     */
    public static String sign(Map<String, Object> params, String secret) {
        Map<String, String> filteredParams = filterParams(params);
        return md5Sign(filteredParams, secret);
    }

    /**
     * 签名
     */
    private static String md5Sign(Map<String, String> params, String secret) {

        // The secret is appended with no separator, so an empty filtered map signs the secret
        // alone.
        String signString = buildSignString(params) + secret;
        return Md5Utils.md5(signString);
    }

    /**
     * 过滤所有空值参数，同时过滤不参与签名的参数(sign/sign_type)
     */
    private static Map<String, String> filterParams(Map<String, Object> params) {
        List<String> keys = new ArrayList<String>(params.keySet());

        // A HashMap is enough here because buildSignString sorts the keys again.
        Map<String, String> filtered = new HashMap<String, String>();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            Object value = params.get(key);
            // Example: a=1, b=2, c empty and sign=x with secret s give the string a=1&b=2s before
            // hashing.
            if (value == null ||
                    value.toString().equals("") ||
                    key.equalsIgnoreCase("sign") ||
                    key.equalsIgnoreCase("sign_type")) {
                continue;
            }
            filtered.put(key, value.toString());
        }

        return filtered;
    }

    private static String buildSignString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        String query = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {
                query = query + key + "=" + value;
            } else {
                query = query + key + "=" + value + "&";
            }
        }
        return query;
    }
}
