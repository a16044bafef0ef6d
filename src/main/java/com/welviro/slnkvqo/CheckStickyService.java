package com.welviro.slnkvqo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ServiceManager;

/**
 * Keeps wifi_slnk registered with ServiceManager from every entry point, and forwards client
 * messages to the service's handler.
 */
public class CheckStickyService extends Service {
    final Messenger messenger = new Messenger(
            new StickyHandler(Looper.getMainLooper()));

    /**
     * Creates the shared service once. It is then added when nothing is registered under the name
     * or a different binder is.
     */
    public void ensureServiceRegistered() {
        if (VQOapp.slnkService == null) {
            VQOapp.logDebug("SlnkVQOChkSrv", "creating wifi_slnk");
            VQOapp.slnkService = new SlnkVqoServiceImpl(getApplicationContext());
        }
        IBinder service = ServiceManager.checkService("wifi_slnk");
        if (service == null || VQOapp.slnkService != service) {
            VQOapp.logInfo("SlnkVQOChkSrv",
                    "adding wifi_slnk to system services");
            ServiceManager.addService("wifi_slnk", VQOapp.slnkService);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ensureServiceRegistered();
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        ensureServiceRegistered();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VQOapp.logDebug("SlnkVQOChkSrv", "onStartCommand");
        ensureServiceRegistered();
        // After a kill, the system restarts the service, which runs the registration again.
        return Service.START_STICKY;
    }

    class StickyHandler extends Handler {

        public StickyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ensureServiceRegistered();
            // Registration runs first, so slnkService is non-null when the message is forwarded.
            VQOapp.slnkService.handler.dispatchMessage(msg);
        }
    }
}
