/*
 * Carries service messages to a client. The service holds the listener as whatever asInterface
 * gave it and calls notifyMessage, which parcels the id, the type, the command and an optional
 * LParams, then waits for the client's Stub to run the call. The Stub reads those fields in the
 * same order and hands them to the client's own notifyMessage.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of a client that receives the service's numbered messages (see MsgID).
 */
public interface OTAListener extends IInterface {
    public void notifyMessage(int messageID, int messageType, String command, LParams lParams) throws RemoteException;

	public static abstract class Stub extends Binder implements OTAListener {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.OTAListener";
		static final int TRANSACTION_notifyMessage = 1;

		public Stub() {
			this.attachInterface(this, "com.jaldeza.ota.api.OTAListener");
		}

		/**
		 * A binder holding a local OTAListener gives that object, which is why IOTAManager's
		 * register and unregister receive the client's own Stub within one process; other binders
		 * get a new Proxy each time.
		 */
		public static OTAListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.OTAListener");
				return (OTAListener) ((iin != null) && (iin instanceof OTAListener) ? (OTAListener) iin
						: new Proxy(obj));
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.jaldeza.ota.api.OTAListener");
				return true;
			case TRANSACTION_notifyMessage:
				data.enforceInterface("com.jaldeza.ota.api.OTAListener");
				int messageID = data.readInt();
				int messageType = data.readInt();
				// readString gives null when null was written, so command can be null here.
				String command = data.readString();
				// A leading 0 stands for a null LParams, 1 for one that follows.
				LParams lParams = (data.readInt() != 0) ? LParams.CREATOR.createFromParcel(data) : null;
				notifyMessage(messageID, messageType, command, lParams);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OTAListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.OTAListener";
			}

            @Override
            public void notifyMessage(int messageID, int messageType, String command, LParams lParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.OTAListener");
                    _data.writeInt(messageID);
                    _data.writeInt(messageType);
                    _data.writeString(command);
                    // The 1 or 0 written before the body is what the stub's readInt tests to
                    // decide whether to build an LParams; without it the stub would read the wrong
                    // field.
                    if (lParams != null) {
                        _data.writeInt(1);
                        lParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call, so the service waits until the client's
                    // notifyMessage returns.
                    mRemote.transact(Stub.TRANSACTION_notifyMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
}
