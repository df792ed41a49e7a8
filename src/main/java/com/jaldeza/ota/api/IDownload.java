/*
 * Controls downloads keyed by a model name across processes. It can start, pause, resume and stop
 * a single download, pause or stop all of them, and query a download's state, its completion and
 * whether there is enough space. The service subclasses Stub and receives calls in onTransact. For
 * each call, onTransact checks the interface token, reads the model name where the method takes
 * one, calls the abstract method and writes the reply. Clients get a Proxy from asInterface that
 * sends each call as a synchronous transaction. Transaction numbers 1 to 9 and the parcel field
 * order tie the two sides together. Changing a method therefore needs matching edits in the
 * interface, the code constants, onTransact and the Proxy.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownload extends IInterface {
    public void startDownload(String modelName) throws RemoteException;
    public void pauseDownload(String modelName) throws RemoteException;
    public void pauseAllDownload() throws RemoteException;
    public void resumeDownload(String modelName) throws RemoteException;
    public void stopDownload(String modelName) throws RemoteException;
    public void stopAllDownload() throws RemoteException;
    public int getDownloadState(String modelName) throws RemoteException;
    public boolean isDownloadComplete(String modelName) throws RemoteException;
    public boolean hasEnoughSpace() throws RemoteException;

	public static abstract class Stub extends Binder implements
			IDownload {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.IDownload";
		
		/**
		 * Each code must stay unique and must be the same on both sides. The Stub's switch and the
		 * Proxy's transact calls both read these constants.
		 */
		static final int TRANSACTION_startDownload = 1;
		static final int TRANSACTION_pauseDownload = 2;
		static final int TRANSACTION_pauseAllDownload = 3;
		static final int TRANSACTION_resumeDownload = 4;
		static final int TRANSACTION_stopDownload = 5;
        static final int TRANSACTION_stopAllDownload = 6;
		static final int TRANSACTION_getDownloadState = 7;
		static final int TRANSACTION_isDownloadComplete = 8;
		static final int TRANSACTION_hasEnoughSpace = 9;

		public Stub() {
			this.attachInterface(this, "com.jaldeza.ota.api.IDownload");
		}

		public static IDownload asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.IDownload");
				// A binder from this process is used directly, so the caller runs the service's
				// method on its own thread. Anything else is wrapped in a Proxy.
				return (IDownload) ((iin != null) && (iin instanceof IDownload) ? (IDownload) iin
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
            // Framework query for the interface name. It is answered without a token check and
            // without calling any download method.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.jaldeza.ota.api.IDownload");
                return true;
			case TRANSACTION_startDownload:
                // Throws on a mismatched token, so a parcel built for another interface is never
                // read as a model name.
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                // A null string sent by the Proxy arrives here as null and is passed on unchanged.
                String modelName = data.readString();
                startDownload(modelName);
                reply.writeNoException();
                return true;
            case TRANSACTION_pauseDownload:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                // Reuses the variable declared in the startDownload case, because all cases share
                // the switch block's scope. It is assigned here before use.
                modelName = data.readString();
                pauseDownload(modelName);
                reply.writeNoException();
                return true;
            case TRANSACTION_pauseAllDownload:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                // For the pause-all and stop-all calls, no argument follows the token. This
                // matches the Proxy, which writes only the token for them.
                pauseAllDownload();
                reply.writeNoException();
                return true;
            case TRANSACTION_resumeDownload:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                modelName = data.readString();
                resumeDownload(modelName);
                reply.writeNoException();
                return true;
            case TRANSACTION_stopDownload:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                modelName = data.readString();
                stopDownload(modelName);
                reply.writeNoException();
                return true;
            case TRANSACTION_stopAllDownload:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                stopAllDownload();
                reply.writeNoException();
                return true;
            case TRANSACTION_getDownloadState:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                modelName = data.readString();
                // The state is written as a raw int after the exception header. The Proxy returns
                // it without any mapping.
                int state = getDownloadState(modelName);
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case TRANSACTION_isDownloadComplete:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                modelName = data.readString();
                boolean result = isDownloadComplete(modelName);
                reply.writeNoException();
                // Completion is encoded as 1 or 0. The Proxy treats any nonzero value as true.
                reply.writeInt((result) ? 1 : 0);
                return true;
            case TRANSACTION_hasEnoughSpace:
                data.enforceInterface("com.jaldeza.ota.api.IDownload");
                // Reuses result from the isDownloadComplete case; it is assigned here before it is
                // written.
                result = hasEnoughSpace();
                reply.writeNoException();
                reply.writeInt((result) ? 1 : 0);
                return true;
			}
			// Any other code goes to Binder's default handler, which returns false for codes it
			// does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation. Each method blocks on mRemote.transact and throws
		 * RemoteException when the remote process cannot be reached or when the reply carries an
		 * exception.
		 */
		private static class Proxy implements IDownload {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.IDownload";
			}

            @Override
            public void startDownload(String modelName) throws RemoteException {
                // Both parcels are taken from the pool and released in finally, so they are
                // returned even if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub's enforceInterface checks it before
                    // reading the model name.
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    _data.writeString(modelName);
                    // Flag 0 asks for a two-way call, so this returns only after the service has
                    // handled startDownload.
                    mRemote.transact(Stub.TRANSACTION_startDownload, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply by the service side. With none
                    // recorded, it only skips the header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void pauseDownload(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    // Written right after the token, matching the single readString in the
                    // pauseDownload case.
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_pauseDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void pauseAllDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    // Only the token is sent. The Stub's pauseAllDownload case reads nothing more
                    // before calling the method.
                    mRemote.transact(Stub.TRANSACTION_pauseAllDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void resumeDownload(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    _data.writeString(modelName);
                    // Same layout as start and pause (token, then model name), but dispatched
                    // under code 4.
                    mRemote.transact(Stub.TRANSACTION_resumeDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void stopDownload(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    _data.writeString(modelName);
                    // Code 5 stops a single download; the argument-free stopAllDownload below uses
                    // code 6.
                    mRemote.transact(Stub.TRANSACTION_stopDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAllDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    // Sends only the token, like pauseAllDownload, so the Stub reads no model
                    // name.
                    mRemote.transact(Stub.TRANSACTION_stopAllDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public int getDownloadState(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_getDownloadState, _data, _reply, 0);
                    _reply.readException();
                    // Read after the header: it is the int the Stub wrote with writeInt from
                    // getDownloadState.
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isDownloadComplete(String modelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    _data.writeString(modelName);
                    mRemote.transact(Stub.TRANSACTION_isDownloadComplete, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as complete, matching the Stub's 1 or 0 encoding.
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
            
            @Override
            public boolean hasEnoughSpace() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.IDownload");
                    // The request carries only the token. The answer comes back as an int after
                    // the exception header.
                    mRemote.transact(Stub.TRANSACTION_hasEnoughSpace, _data, _reply, 0);
                    _reply.readException();
                    // Same int-to-boolean decoding as isDownloadComplete: 1 gives true, 0 gives
                    // false.
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
		}
	}
}
