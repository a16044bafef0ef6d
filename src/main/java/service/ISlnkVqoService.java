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
            if (code >= 1 && code <= 0xFFFFFF)
            {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 0x5F4E5446)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code)
            {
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
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
