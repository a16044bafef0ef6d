/*
 * Holds one process-wide binding to the service reached through the
 * "welviro.intent.action.UPDATED_NETWORK_INFO" action inside this app's own package. The first
 * Companion.getInstance call creates the instance, and its constructor binds at once.
 * onServiceConnected stores the binder as an INetworkInfoService; onServiceDisconnected clears it
 * and the bound flag. networkInfoService stays null until the system delivers the connection
 * callback, so it cannot be used right after construction.
 */
package com.welviro.slnkvqo;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class NetworkInfoConnection implements ServiceConnection {
    /**
     * volatile lets the unsynchronized first null check in Companion.getInstance see a fully
     * published instance.
     */
    private static volatile NetworkInfoConnection instance;
    public static final Companion Companion = new Companion(null);
    private INetworkInfoService networkInfoService;
    private boolean bound;

    /**
     * The marker argument is ignored; it only gives Companion a public way to reach the private
     * constructor.
     */
    public NetworkInfoConnection(DefaultConstructorMarker constructorMarker) {
        this();
    }

    private NetworkInfoConnection() {
        this.bindToService();
    }

    public static final NetworkInfoConnection getInstance() {
        return NetworkInfoConnection.instance;
    }

    public static final void setInstance(NetworkInfoConnection connection) {
        NetworkInfoConnection.instance = connection;
    }

    public final void bindToService() {
        VQOapp.logDebug("SlnkVQO", "bindToNetworkInfoService");
        Intent intent = new Intent("welviro.intent.action.UPDATED_NETWORK_INFO");
        // Naming the package makes the intent explicit, which bindService requires on current
        // Android versions, where it rejects implicit intents.
        intent.setPackage(VQOapp.getAppContext().getPackageName());
        // BIND_AUTO_CREATE creates the service if it is not running.
        // bound is set without checking the result.
        VQOapp.getAppContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        this.bound = true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.networkInfoService = INetworkInfoService.Stub.asInterface(service);
        VQOapp.logDebug("SlnkVQO", "onServiceConnected networkInfoService - " + this.networkInfoService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        VQOapp.logDebug("SlnkVQO", "onServiceDisconnected");
        this.networkInfoService = null;
        this.bound = false;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        public final NetworkInfoConnection getInstance() {
            if (NetworkInfoConnection.getInstance() == null) {
                // The second check stops two threads that both saw null from each creating, and so
                // binding, an instance.
                synchronized (NetworkInfoConnection.class) {
                    if (NetworkInfoConnection.getInstance() == null) {
                        NetworkInfoConnection.setInstance(new NetworkInfoConnection(null));
                    }

                    Unit unit = Unit.INSTANCE;
                }
            }

            return NetworkInfoConnection.getInstance();
        }
    }
}
