// Stand-in for the library's own connection code (part of its HTTP client, which can't be had here):
// no route to the server could be used; the cause tells why.
package com.heytap.nearx.tap;

import java.io.IOException;

public final class RouteFailureException extends RuntimeException {
    public RouteFailureException(IOException cause) {
        super(cause);
    }
}
