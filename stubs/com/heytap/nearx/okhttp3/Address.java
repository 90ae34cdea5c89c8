// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): the address
// pooled connections are kept for.
package com.heytap.nearx.okhttp3;

public final class Address {
    private final HttpUrl url;

    public Address(HttpUrl url) {
        this.url = url;
    }

    public HttpUrl url() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Address && url.equals(((Address) other).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
