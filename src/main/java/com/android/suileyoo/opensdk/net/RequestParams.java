package com.android.suileyoo.opensdk.net;

import java.util.HashMap;

/**
 * Request parameters, sent as a URL-encoded query or form.
 */
public class RequestParams extends HashMap<String, Object> {
}
