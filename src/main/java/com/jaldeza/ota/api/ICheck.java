/*
 * Asks a service, across process boundaries, to start a check for a model name. The service side
 * subclasses Stub, and clients obtain an ICheck through asInterface. When the binder is remote,
 * the Proxy writes the interface token and the string, then sends code 1 and waits for the reply.
 * The Stub's onTransact reads these fields back in the same order, calls startCheck and writes an
 * empty success reply.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheck extends IInterface {
    public void startCheck(String modelName) throws RemoteException;

	public static abstract class Stub extends Binder implements ICheck {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.ICheck";
		static final int TRANSACTION_startCheck = 1;

		public Stub() {
			this.attachInterface(this, "com.jaldeza.ota.api.ICheck");
		}

		public static ICheck asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.ICheck");
				// If the binder belongs to this process, the Stub object itself is returned and
				// calls skip parceling. A binder from another process is wrapped in a Proxy.
				return (ICheck) ((iin != null) && (iin instanceof ICheck) ? (ICheck) iin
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
				reply.writeString("com.jaldeza.ota.api.ICheck");
				return true;
			case TRANSACTION_startCheck:
				// Throws if the parcel's leading token names a different interface, so the model
				// name is only read from parcels laid out for this contract.
				data.enforceInterface("com.jaldeza.ota.api.ICheck");
				String modelName = data.readString();
				startCheck(modelName);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICheck {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.ICheck";
			}

            @Override
            public void startCheck(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICheck");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_startCheck, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
}
