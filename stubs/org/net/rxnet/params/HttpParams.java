// Stand-in for RxNet (org.net.rxnet, not served): the common request params, sent as HTTP headers.
package org.net.rxnet.params;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
