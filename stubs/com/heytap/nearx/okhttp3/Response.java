// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): a response.
package com.heytap.nearx.okhttp3;

import java.util.Map;

public final class Response {
    private final Request request;
    private final int code;
    private final Map<String, String> headers;

    public Response(Request request, int code, Map<String, String> headers) {
        this.request = request;
        this.code = code;
        this.headers = headers;
    }

    public int code() {
        return code;
    }

    public Request request() {
        return request;
    }

    public String header(String name) {
        return headers.get(name);
    }
}
