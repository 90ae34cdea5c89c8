// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): the client's
// settings and its connection pool.
package com.heytap.nearx.okhttp3;

public final class OkHttpClient {
    private final boolean followRedirects;
    private final boolean retryOnConnectionFailure;
    private final ConnectionPool connectionPool = new ConnectionPool();

    public OkHttpClient(boolean followRedirects, boolean retryOnConnectionFailure) {
        this.followRedirects = followRedirects;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }
}
