// Stand-in for RxNet (org.net.rxnet, not served): JSON request bodies.
package org.net.rxnet.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RequestBodyUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBodyUtils() {
    }

    public static RequestBody createJsonBody(String json) {
        return RequestBody.create(JSON, json);
    }
}
