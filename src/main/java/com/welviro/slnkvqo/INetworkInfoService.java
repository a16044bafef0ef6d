/*
 * Defines a two-call Binder interface that returns network name and details strings across
 * processes. A service implements Stub, whose onTransact maps transaction code 1 to getNetworkName
 * and code 2 to getNetworkDetails and writes each result into the reply parcel. Clients pass the
 * IBinder they receive to asInterface. In the same process they get the implementing object
 * itself; otherwise they get a Proxy that packs each call with the interface token and sends it
 * with the matching code. Both sides must agree on the descriptor string and the codes.
 */
package com.welviro.slnkvqo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkInfoService extends IInterface
{
    String getNetworkName();

    String getNetworkDetails();

    public static abstract class Stub extends Binder implements INetworkInfoService
    {
        public Stub()
        {
            // Attaching under the descriptor lets queryLocalInterface in asInterface find this
            // object for same-process callers.
            this.attachInterface(this, "com.welviro.slnkvqo.INetworkInfoService");
        }

        public static INetworkInfoService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor, so calls then go direct without parcels.
            IInterface iInterface = obj.queryLocalInterface("com.welviro.slnkvqo.INetworkInfoService");
            if (iInterface != null && iInterface instanceof INetworkInfoService)
            {
                return (INetworkInfoService)iInterface;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String result;
            // Call transactions carry the token written by Proxy, and enforceInterface rejects the
            // call if it does not match the descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
            {
                data.enforceInterface("com.welviro.slnkvqo.INetworkInfoService");
            }
            // The system's descriptor query; its reply holds only the descriptor string.
            if (code == IBinder.INTERFACE_TRANSACTION)
            {
                reply.writeString("com.welviro.slnkvqo.INetworkInfoService");
                return true;
            }
            switch (code)
            {
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
                case 2:
                {
                    result = this.getNetworkDetails();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Code 1 has no body and leaves the switch, so it reaches the getNetworkName reply
                // below. Unknown codes went to super above.
                case 1:
            }
            result = this.getNetworkName();
            // The no-exception header must precede the result so that Proxy's readException reads
            // it first.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements INetworkInfoService
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public String getNetworkName()
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.welviro.slnkvqo.INetworkInfoService");
                    // Flags 0 makes this a blocking two-way call, so the reply is filled before
                    // transact returns.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                catch (RemoteException e)
                {
                    // The interface methods declare no checked exceptions, so a failed transaction
                    // is rethrown unchecked.
                    throw new RuntimeException(e);
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool on success or failure.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetworkDetails()
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.welviro.slnkvqo.INetworkInfoService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                catch (RemoteException e)
                {
                    throw new RuntimeException(e);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
