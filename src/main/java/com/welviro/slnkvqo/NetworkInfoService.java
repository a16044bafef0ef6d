package com.welviro.slnkvqo;

import app.util.Checks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound-only service exposing the network name and details through NetworkInfoBinder.
 */
public final class NetworkInfoService extends Service {
    private final NetworkInfoBinder binder = new NetworkInfoBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Checks.checkNotNullParameter(intent, "intent");
        return binder;
    }
}
