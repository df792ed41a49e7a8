/*
 * Carries the single startUpdate call between processes. Proxy writes the interface token and the
 * model name and waits for the reply, and Stub.onTransact checks the token, reads the name and
 * calls startUpdate on the service's object.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for starting the update with a checked package.
 */
public interface IUpdate extends IInterface {
    public void startUpdate(String modelName) throws RemoteException;

	public static abstract class Stub extends Binder implements IUpdate {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.IUpdate";
		static final int TRANSACTION_startUpdate = 1;

		public Stub() {
			this.attachInterface(this, "com.jaldeza.ota.api.IUpdate");
		}

		/**
		 * Null gives null, a binder holding a local IUpdate gives that object, and anything else
		 * gets a new Proxy; IOTAManager.Proxy.getUpdate depends on the null case.
		 */
		public static IUpdate asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.IUpdate");
				return (IUpdate) ((iin != null) && (iin instanceof IUpdate) ? (IUpdate) iin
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
				reply.writeString("com.jaldeza.ota.api.IUpdate");
				return true;
			case TRANSACTION_startUpdate:
				data.enforceInterface("com.jaldeza.ota.api.IUpdate");
				// readString returns null when the caller sent a null name, and startUpdate then
				// receives null.
				String modelName = data.readString();
				startUpdate(modelName);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUpdate {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.IUpdate";
			}

            @Override
            public void startUpdate(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IUpdate");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_startUpdate, _data, _reply, 0);
                    // Nothing follows the header in the reply; readException only rethrows an
                    // exception the service wrote in place of writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
}
