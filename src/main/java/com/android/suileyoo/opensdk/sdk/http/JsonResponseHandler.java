/*
 * Parses a JSON HTTP reply with Gson into the type given at construction and passes it to the
 * subclass's handleResult. An empty body, and any exception from parsing or from handleResult, is
 * routed to onFailure. onFailure shows a toast: the server text when the status is 200 and text is
 * present, else a generic retry message.
 */
package com.android.suileyoo.opensdk.sdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.suileyoo.opensdk.net.BaseResponseHandler;
import com.android.suileyoo.opensdk.log.Logger;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 将JSON响应解析为指定类型
 */
public abstract class JsonResponseHandler<T> extends BaseResponseHandler {
    /**
     * Full generic type taken from a TypeToken, so Gson can build nested types such as
     * ResponseItem of SplashBean.
     */
    private Type responseType;
    private Context context;

    protected abstract void handleResult(T object);

    public JsonResponseHandler(Type responseType, Context context) {
        this.responseType = responseType;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.tag("MyHttpResponseHandler").debug(String.format("%s:onStart", this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String content, Throwable t) {
        Logger.tag("MyHttpResponseHandler").debug(String.format("%s:onFailure", this));
        // Calls from onSuccess pass empty content, so they always get the generic message.
        if (statusCode == 200 && !TextUtils.isEmpty(content)) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "服务器开小差，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String content) {
        Logger.tag("MyHttpResponseHandler").debug(String.format("%s:onSuccess", this));
        Logger.tag("MyHttpResponseHandler").debug(String.format("%s:onSuccess", content));
        if (TextUtils.isEmpty(content)) {
            onFailure(statusCode, headers, "", new Exception());
        } else {
            try {
                // 空字符串的data替换为空对象，以便Gson解析
                if (content.contains("\"data\":\"\"")) {
                    // Only the exact text "data":"" with no spaces is matched; for example
                    // {"data":""} becomes {"data":{}}.
                    content = content.replace("\"data\":\"\"", "\"data\":{}");
                }
                Logger.tag("MyHttpResponseHandler").json(content);
                // Exceptions thrown inside handleResult are caught below as well and reported as a
                // failure.
                handleResult(new Gson().<T>fromJson(content, responseType));
            } catch (Exception e) {
                onFailure(statusCode, headers, "", e);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Logger.tag("MyHttpResponseHandler").debug(String.format("%s:onFinish", this));
    }

}
