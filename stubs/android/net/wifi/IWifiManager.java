/*
 * Stands in, at compile time only, for the device's hidden framework interface
 * android.net.wifi.IWifiManager with the vendor method doSlnkSuppCmd, which android-all's copy
 * lacks. Under Robolectric android-all's class is loaded instead; the test runner links calls of
 * doSlnkSuppCmd to the stand-in supplicant (src/test/java/com/welviro/slnkvqo/VendorApiRunner.java).
 */
package android.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWifiManager extends IInterface {
    /** Sends a raw supplicant or driver command and returns the reply text. */
    String doSlnkSuppCmd(String cmd) throws RemoteException;

    abstract class Stub extends Binder implements IWifiManager {
        private static final String DESCRIPTOR = "android.net.wifi.IWifiManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IWifiManager) ? (IWifiManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
