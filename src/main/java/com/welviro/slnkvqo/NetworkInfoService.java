/*
 * Bound service that returns one shared NetworkInfoBinder to every client. A null bind intent
 * throws.
 */
package com.welviro.slnkvqo;

import kotlin.jvm.internal.Intrinsics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class NetworkInfoService extends Service {
    private final NetworkInfoBinder binder = new NetworkInfoBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return binder;
    }
}
