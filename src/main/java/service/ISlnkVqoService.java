/*
 * Declares a two-method Binder interface and its receiving-side Stub. onTransact unpacks an
 * incoming transaction, calls executeCommand or getStatus on the subclass, and writes a
 * no-exception marker followed by the string result. A caller must write DESCRIPTOR as the
 * interface token and send code 1 or code 2.
 */
package service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The "wifi_slnk" system service: sends a command to the supplicant and returns its reply, and
 * reports the service's status.
 */
public interface ISlnkVqoService extends IInterface
{
    String executeCommand(String command);

    String getStatus();

    public static abstract class Stub extends Binder implements ISlnkVqoService
    {
        /**
         * enforceInterface rejects any call whose token differs from this string.
         */
        private static final String DESCRIPTOR = "service.ISlnkVqoService";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Only codes in the call-transaction range are checked. System codes such as
            // INTERFACE_TRANSACTION skip the token check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
            {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code)
            {
                // Code 1 reads one string argument as the command. Code 2 reads no arguments.
                case 1:
                {
                    String result = this.executeCommand(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 2:
                {
                    String result = this.getStatus();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Any other code falls back to Binder.onTransact.
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
