// Stand-in for the library's own connection code (part of its HTTP client, which can't be had here):
// reads the library's tag off a request.
package com.heytap.nearx.tap;

import com.heytap.common.bean.RequestExtension;
import com.heytap.nearx.okhttp3.Request;

public final class RequestTagUtil {
    public static RequestExtension getExtension(Request request) {
        return request.tag(RequestExtension.class);
    }
}
