// Stand-in for the library's own connection code (part of its HTTP client, which can't be had here):
// the routes picked for a request.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Route;

import java.util.List;

public final class RoutePicker {
    public static final class Selection {
        private final List<Route> routes;

        public Selection(List<Route> routes) {
            this.routes = routes;
        }

        public List<Route> getAll() {
            return routes;
        }
    }
}
