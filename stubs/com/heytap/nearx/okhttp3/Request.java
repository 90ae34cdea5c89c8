// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): a request
// with its headers and tags.
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final HttpUrl url;
    private final Map<String, String> headers;
    private final Map<Class<?>, Object> tags;

    private Request(Builder builder) {
        this.url = builder.url;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.tags = new LinkedHashMap<>(builder.tags);
    }

    public HttpUrl url() {
        return url;
    }

    /**
     * Header names are matched exactly here, whereas OkHttp matches them without regard to case.
     */
    public String header(String name) {
        return headers.get(name);
    }

    public <T> T tag(Class<T> type) {
        return type.cast(tags.get(type));
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private HttpUrl url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<Class<?>, Object> tags = new LinkedHashMap<>();

        public Builder() {
        }

        private Builder(Request request) {
            url = request.url;
            headers.putAll(request.headers);
            tags.putAll(request.tags);
        }

        public Builder url(String url) {
            this.url = new HttpUrl(url);
            return this;
        }

        /** Sets the header, replacing any value it had. */
        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public <T> Builder tag(Class<? super T> type, T tag) {
            tags.put(type, tag);
            return this;
        }

        /**
         * This stub builds with a null url; OkHttp's build() throws IllegalStateException instead.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
