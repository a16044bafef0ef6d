/*
 * Gets the shared connection and asks it to bind again; on the very first call the connection's
 * constructor has already bound, so binding is requested twice.
 */
package com.welviro.slnkvqo;

public final class NetworkInfoServiceManager {

    public static final NetworkInfoServiceManager INSTANCE = new NetworkInfoServiceManager();

    private NetworkInfoServiceManager() {
        // Private constructor to prevent instantiation
    }

    public final void bindService() {
        NetworkInfoConnection networkInfoConnection = NetworkInfoConnection.Companion.getInstance();
        if (networkInfoConnection != null) {
            networkInfoConnection.bindToService();
        }
    }
}
