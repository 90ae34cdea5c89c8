// Stand-in for the library's own HTTP client (an OkHttp-3-style fork that can't be had here): the pooled
// connections, each a ConnectionAllocation.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.ConnectionAllocation;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionPool {
    private final List<ConnectionAllocation> connections = new ArrayList<>();

    public void put(ConnectionAllocation connection) {
        connections.add(connection);
    }

    public void remove(ConnectionAllocation connection) {
        connections.remove(connection);
    }

    /** Drops every pooled connection to the address. */
    public void evict(Address address) {
        connections.removeIf(connection -> address.equals(connection.address));
    }

    public int connectionCount() {
        return connections.size();
    }
}
