package com.android.suileyoo.opensdk.moudle;

/**
 * The backend's answer: a code, 200 on success, and the data it carries.
 */
public class ResponseItem<T> {

    /**
     * The field defaults to 0, so an answer with no code does not count as a success.
     */
    private int code;

    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public T getData() {
        return data;
    }
}
