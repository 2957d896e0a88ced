/*
 * Callback that receives either a success message or an error message with a code.
 */
package com.android.suileyoo.opensdk.common;

/**
 * Description: 返回结果回调
 */

public interface STCallBack {

    void onSuccess(String msg);

    void onFailure(String errorMsg,int code);
}
