/*
 * Carries the parse manager's six calls between processes. Each Proxy method writes the interface
 * token, then the model name and any int, transacts synchronously and reads the reply.
 * Stub.onTransact reads the same fields in the same order and writes the method's result after the
 * no-exception header. Booleans travel as ints, 1 for true and 0 for false, and Strings may be
 * null on both sides. startParse takes only a flag, while the other five calls are keyed by a
 * model name.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for parsing the update server's offer and keeping the user's push choice.
 */
public interface IParse extends IInterface {
    public void startParse(boolean auto) throws RemoteException;
    public int getUpdateType(String modelName) throws RemoteException;
    public boolean hasNewVersion(String modelName) throws RemoteException;
    public String getDescribe(String modelName) throws RemoteException;
    public void setPushSelectAction(String modelName, int action) throws RemoteException;
    public int getPushSelectAction(String modelName) throws RemoteException;

	public static abstract class Stub extends Binder implements IParse {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.IParse";
		static final int TRANSACTION_startParse = 1;
		static final int TRANSACTION_getUpdateType = 2;
		static final int TRANSACTION_hasNewVersion = 3;
		static final int TRANSACTION_getDescribe = 4;
		static final int TRANSACTION_setPushSelectAction = 5;
		static final int TRANSACTION_getPushSelectAction = 6;

		public Stub() {
			// attachInterface makes queryLocalInterface return this object, so asInterface in the
			// same process skips the Proxy.
			this.attachInterface(this, "com.jaldeza.ota.api.IParse");
		}

		/**
		 * Returns null for a null binder, the local IParse if the binder has one, and otherwise a
		 * fresh Proxy; IOTAManager.Proxy.getParse relies on this to map a null reply to null.
		 */
		public static IParse asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.IParse");
				return (IParse) ((iin != null) && (iin instanceof IParse) ? (IParse) iin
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
				reply.writeString("com.jaldeza.ota.api.IParse");
				return true;
			case TRANSACTION_startParse:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				// Any nonzero int reads as true; Proxy writes only 1 or 0.
				boolean auto = (data.readInt() != 0);
				startParse(auto);
				reply.writeNoException();
				return true;
			case TRANSACTION_getUpdateType:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				// modelName is declared here and reused by the later cases, which share the
				// switch's scope; readString returns null when the caller wrote null.
				String modelName = data.readString();
				int type = getUpdateType(modelName);
				reply.writeNoException();
				// The result follows the no-exception header because Proxy reads the header with
				// readException before readInt.
				reply.writeInt(type);
				return true;
			case TRANSACTION_hasNewVersion:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				modelName = data.readString();
				boolean result = hasNewVersion(modelName);
				reply.writeNoException();
				// A true result goes out as 1 and false as 0, and Proxy turns any nonzero value
				// back into true. For example, if hasNewVersion("") returns true, the reply
				// carries 1 and the caller gets true.
				reply.writeInt((result) ? 1 : 0);
				return true;
			case TRANSACTION_getDescribe:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				modelName = data.readString();
				String describe = getDescribe(modelName);
				reply.writeNoException();
				reply.writeString(describe);
				return true;
			case TRANSACTION_setPushSelectAction:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				modelName = data.readString();
				// action is read after modelName, the order in which Proxy writes them; reading
				// them the other way round would misread both values.
				int action = data.readInt();
				setPushSelectAction(modelName, action);
				reply.writeNoException();
				return true;
			case TRANSACTION_getPushSelectAction:
				data.enforceInterface("com.jaldeza.ota.api.IParse");
				modelName = data.readString();
				// action, declared in the previous case, is reused to hold the value returned for
				// modelName.
				action = getPushSelectAction(modelName);
				reply.writeNoException();
				reply.writeInt(action);
				return true;
			}
			// Unknown codes fall to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IParse {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.IParse";
			}

            @Override
            public void startParse(boolean auto) throws RemoteException {
                // Parcels come from the pool and go back in finally, also when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    // The flag is sent as 1 or 0 because the stub decodes it with readInt() != 0.
                    _data.writeInt((auto) ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startParse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getUpdateType(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_getUpdateType, _data, _reply, 0);
                    // readException must run before readInt so that an exception the service
                    // reported is rethrown here, instead of the status header being taken for the
                    // result.
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean hasNewVersion(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_hasNewVersion, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply int counts as true.
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public String getDescribe(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_getDescribe, _data, _reply, 0);
                    _reply.readException();
                    // The describe text may be null if the service returned null, since
                    // writeString and readString carry null.
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void setPushSelectAction(String modelName, int action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    _data.writeString(modelName);
                    _data.writeInt(action);
                    mRemote.transact(Stub.TRANSACTION_setPushSelectAction, _data, _reply, 0);
                    // Nothing is read after readException; the reply exists only to carry a
                    // service-side exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPushSelectAction(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IParse");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_getPushSelectAction, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
		}
	}
}
