// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here).
package com.heytap.nearx.okhttp3;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
