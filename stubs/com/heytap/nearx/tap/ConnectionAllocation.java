// Stand-in for the library's own connection code (part of its HTTP client, which can't be had here):
// a pooled connection to an address.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.ConnectionPool;

public final class ConnectionAllocation {
    public final Address address;
    private final ConnectionPool pool;

    public ConnectionAllocation(Address address, ConnectionPool pool) {
        this.address = address;
        this.pool = pool;
        pool.put(this);
    }

    /** Releases the connection, so that no later request reuses it. */
    public void clearConnection() {
        pool.remove(this);
    }
}
