/*
 * Lets a client reach the OTA service across processes: a Proxy writes an interface token and the
 * arguments into a Parcel and transacts on the remote binder, and the service's Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the real method and writes a
 * status header and the result back. The five getters return another manager's binder, which that
 * manager's Stub.asInterface turns back into an interface, and the listener calls send an
 * OTAListener's binder. Stub and Proxy must agree on every transaction code and on the order of
 * fields in each parcel.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the OTA service's entry point. Each getter hands back the binder of one
 * manager, which the Proxy wraps with that manager's Stub.asInterface; listeners travel as their
 * binders.
 */
public interface IOTAManager extends IInterface {
    public IParse getParse(int index) throws RemoteException;
    public IDownload getDownload(int index) throws RemoteException;
    public ICommon getCommon(int index) throws RemoteException;
    public ICheck getCheck(int index) throws RemoteException;
    public IUpdate getUpdate(int index) throws RemoteException;
    public void registerOTAListener(OTAListener listener) throws RemoteException;
    public void unregisterOTAListener(OTAListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IOTAManager {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.IOTAManager";
		/**
		 * Wire codes shared by Stub.onTransact and Proxy; a client and a service built with
		 * different numbers would call the wrong method, since the token check still passes.
		 */
		static final int TRANSACTION_getParse = 1;
		static final int TRANSACTION_getDownload = 2;
		static final int TRANSACTION_getCommon = 3;
		static final int TRANSACTION_getCheck = 4;
		static final int TRANSACTION_getUpdate = 5;
		static final int TRANSACTION_registerOTAListener = 6;
		static final int TRANSACTION_unregisterOTAListener = 7;

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// asInterface inside the same process returns the Stub itself and calls skip
			// parceling.
			this.attachInterface(this, "com.jaldeza.ota.api.IOTAManager");
		}

		/**
		 * A null binder gives null, and a binder holding a local IOTAManager gives that object.
		 * Any other binder gets a new Proxy on each call, so two calls never return the same
		 * wrapper, and identity must be compared through asBinder().
		 */
		public static IOTAManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.IOTAManager");
				return (IOTAManager) ((iin != null) && (iin instanceof IOTAManager) ? (IOTAManager) iin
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
				reply.writeString("com.jaldeza.ota.api.IOTAManager");
				return true;
			case TRANSACTION_getParse:
				// enforceInterface checks the token Proxy wrote with writeInterfaceToken and
				// throws if it names another interface, before any argument is read.
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				// index and manager are declared here and reused by the later cases, since all
				// cases share the switch's scope.
				int index = data.readInt();
				IInterface manager = getParse(index);
				// The no-exception header must come before the result because Proxy calls
				// readException before it reads the binder.
				reply.writeNoException();
				// A null manager is sent as a null binder, and the manager's Stub.asInterface on
				// the Proxy side turns it back into null.
				reply.writeStrongBinder((manager != null) ? manager.asBinder() : null);
				return true;
			case TRANSACTION_getDownload:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				index = data.readInt();
				manager = getDownload(index);
				reply.writeNoException();
				reply.writeStrongBinder((manager != null) ? manager.asBinder() : null);
				return true;
			case TRANSACTION_getCommon:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				index = data.readInt();
				manager = getCommon(index);
				reply.writeNoException();
				reply.writeStrongBinder((manager != null) ? manager.asBinder() : null);
				return true;
			case TRANSACTION_getCheck:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				index = data.readInt();
				manager = getCheck(index);
				reply.writeNoException();
				reply.writeStrongBinder((manager != null) ? manager.asBinder() : null);
				return true;
			case TRANSACTION_getUpdate:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				index = data.readInt();
				manager = getUpdate(index);
				reply.writeNoException();
				reply.writeStrongBinder((manager != null) ? manager.asBinder() : null);
				return true;
			case TRANSACTION_registerOTAListener:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				// The listener arrives as a binder; asInterface yields the caller's own Stub when
				// that Stub lives in this process and a Proxy otherwise.
				OTAListener listener = OTAListener.Stub.asInterface(data.readStrongBinder());
				registerOTAListener(listener);
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterOTAListener:
				data.enforceInterface("com.jaldeza.ota.api.IOTAManager");
				listener = OTAListener.Stub.asInterface(data.readStrongBinder());
				unregisterOTAListener(listener);
				reply.writeNoException();
				return true;
			}
			// Codes not handled here go to Binder.onTransact, which handles the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IOTAManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.IOTAManager";
			}

            /**
             * Sends a getter's call and returns the manager's binder from the reply.
             */
            private IBinder getManager(int code, int index) throws RemoteException {
                // Both parcels come from the framework's pool and are recycled in finally, so a
                // RemoteException from transact or readException does not leak them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IOTAManager");
                    _data.writeInt(index);
                    // Flag 0 makes the call synchronous: transact blocks until the service has
                    // written the reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // readException rethrows an exception the service wrote instead of
                    // writeNoException, and the binder is read only after it returns normally.
                    _reply.readException();
                    result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IParse getParse(int index) throws RemoteException {
                // getManager returns the raw binder; IParse.Stub.asInterface gives null for null,
                // the service's object itself when it is in the same process, or a Proxy.
                return IParse.Stub.asInterface(getManager(Stub.TRANSACTION_getParse, index));
            }

            @Override
            public IDownload getDownload(int index) throws RemoteException {
                return IDownload.Stub.asInterface(getManager(Stub.TRANSACTION_getDownload, index));
            }

            @Override
            public ICommon getCommon(int index) throws RemoteException {
                return ICommon.Stub.asInterface(getManager(Stub.TRANSACTION_getCommon, index));
            }

            @Override
            public ICheck getCheck(int index) throws RemoteException {
                return ICheck.Stub.asInterface(getManager(Stub.TRANSACTION_getCheck, index));
            }

            @Override
            public IUpdate getUpdate(int index) throws RemoteException {
                return IUpdate.Stub.asInterface(getManager(Stub.TRANSACTION_getUpdate, index));
            }

            @Override
            public void registerOTAListener(OTAListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IOTAManager");
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerOTAListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterOTAListener(OTAListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IOTAManager");
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterOTAListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		}
	}
}
