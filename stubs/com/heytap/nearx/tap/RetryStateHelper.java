// Stand-in for the library's own connection code (part of its HTTP client, which can't be had here):
// each request's connect error count.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class RetryStateHelper {
    private static final Map<Request, Integer> errorCounts = Collections.synchronizedMap(new WeakHashMap<>());

    public static int getErrorCount(Request request) {
        Integer count = errorCounts.get(request);
        return count == null ? 0 : count;
    }

    public static void setErrorCount(Request request, int count) {
        errorCounts.put(request, count);
    }

    /** Called as a retry starts; the count set before is all that is kept. */
    public static void onRetry(Request request) {
    }
}
