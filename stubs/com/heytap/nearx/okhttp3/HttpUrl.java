// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): a URL, read
// with java.net.URI.
package com.heytap.nearx.okhttp3;

import java.net.URI;

public final class HttpUrl {
    private final URI uri;

    public HttpUrl(String url) {
        this.uri = URI.create(url);
    }

    public String host() {
        return uri.getHost();
    }

    /** The URL's port, else the scheme's: 443 for https, 80 otherwise. */
    public int port() {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equals(uri.getScheme()) ? 443 : 80;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpUrl && uri.equals(((HttpUrl) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
