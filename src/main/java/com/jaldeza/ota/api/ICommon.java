/*
 * Shares OTA settings and queries between processes: a boot-first flag (get and set), a limit flag
 * setter, an internet check, the force-update model name and state, and a model-name lookup by
 * type and key. Clients call through the Proxy that asInterface returns. The Proxy packs the
 * arguments into a Parcel, sends a numbered transaction synchronously and unpacks the reply. The
 * service subclasses Stub, whose onTransact maps each number back to the matching abstract method.
 * Both sides must agree on the transaction numbers and on the order of fields. Booleans cross the
 * boundary as ints.
 */
package com.jaldeza.ota.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommon extends IInterface {

	public boolean getOTABootFirstFlag() throws RemoteException;

	public void setOTABootFirstFlag(boolean flag) throws RemoteException;
	
	public void setLimitAllEventFlag(boolean flag) throws RemoteException;
	
	public boolean isConnectInternet() throws RemoteException;
	
	public String getForceUpdateModelName() throws RemoteException;
	
	public int getForceUpdateState() throws RemoteException;
	
	public String getModelNameByKey(int type, String key) throws RemoteException;

	public static abstract class Stub extends Binder implements ICommon {
		private static final String DESCRIPTOR = "com.jaldeza.ota.api.ICommon";
		/**
		 * Codes 1 to 7 pick the method on the wire. Changing one needs the same change in
		 * onTransact and in the Proxy, or calls reach the wrong method.
		 */
		static final int TRANSACTION_getOTABootFirstFlag = 1;
		static final int TRANSACTION_setOTABootFirstFlag = 2;
		static final int TRANSACTION_setLimitAllEventFlag = 3;
		static final int TRANSACTION_isConnectInternet = 4;
		static final int TRANSACTION_getForceUpdateModelName = 5;
		static final int TRANSACTION_getForceUpdateState = 6;
		static final int TRANSACTION_getModelNameByKey = 7;

		public Stub() {
			this.attachInterface(this, "com.jaldeza.ota.api.ICommon");
		}

		public static ICommon asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.jaldeza.ota.api.ICommon");
				// Same-process callers get the local object and run its methods directly. Any
				// other binder is wrapped in a Proxy, which turns every call into a transaction.
				return (ICommon) ((iin != null) && (iin instanceof ICommon) ? (ICommon) iin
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
			// Answers the framework's descriptor query with the interface name. No token check is
			// done here.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.jaldeza.ota.api.ICommon");
				return true;
			case TRANSACTION_getOTABootFirstFlag:
				// Rejects, by throwing, any parcel whose leading token names another interface,
				// before anything else is read.
				data.enforceInterface("com.jaldeza.ota.api.ICommon");
				boolean flag = getOTABootFirstFlag();
				// The no-exception header must come before the result, because the Proxy calls
				// readException before readInt.
				reply.writeNoException();
				reply.writeInt((flag) ? 1 : 0);
				return true;
			case TRANSACTION_setOTABootFirstFlag:
				data.enforceInterface("com.jaldeza.ota.api.ICommon");
				// Any nonzero int reads as true. The Proxy always sends 1 or 0.
				boolean bootFirstFlag = (data.readInt() != 0);
				setOTABootFirstFlag(bootFirstFlag);
				reply.writeNoException();
				return true;
			case TRANSACTION_setLimitAllEventFlag:
                data.enforceInterface("com.jaldeza.ota.api.ICommon");
                boolean limitFlag = (data.readInt() != 0);
                setLimitAllEventFlag(limitFlag);
                reply.writeNoException();
                return true;
			case TRANSACTION_isConnectInternet:
                data.enforceInterface("com.jaldeza.ota.api.ICommon");
                boolean connect = isConnectInternet();
                reply.writeNoException();
				reply.writeInt((connect) ? 1 : 0);
				return true;
			case TRANSACTION_getForceUpdateModelName:
	            data.enforceInterface("com.jaldeza.ota.api.ICommon");
                String modelName = getForceUpdateModelName();
	            reply.writeNoException();
	            // A null model name is written as a null string and comes back as null from the
	            // Proxy's readString.
	            reply.writeString(modelName);
	            return true;
            case TRANSACTION_getForceUpdateState:
                data.enforceInterface("com.jaldeza.ota.api.ICommon");
                int state = getForceUpdateState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case TRANSACTION_getModelNameByKey:
                data.enforceInterface("com.jaldeza.ota.api.ICommon");
                // Arguments are read in the order the Proxy wrote them: the type int first, then
                // the key string. Reading them the other way round would misread both.
                int type = data.readInt();
                String key = data.readString();
                String modelNameByKey = getModelNameByKey(type, key);
                reply.writeNoException();
                reply.writeString(modelNameByKey);
                return true;

			}
			// Codes not listed above go to Binder's default handling, which covers framework codes
			// and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation: each method blocks on mRemote.transact until the service
		 * replies.
		 */
		private static class Proxy implements ICommon {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.jaldeza.ota.api.ICommon";
			}

			@Override
			public boolean getOTABootFirstFlag() throws RemoteException {
				// Both parcels come from the shared pool. They are recycled in the finally block
				// so they go back to the pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
					// Flags 0 makes this a two-way call: the thread waits until the service's
					// onTransact has filled the reply.
					mRemote.transact(Stub.TRANSACTION_getOTABootFirstFlag,
							_data, _reply, 0);
					// Rethrows an exception the service side recorded in the reply. With none
					// recorded, it moves past the header to the result.
					_reply.readException();
					// Decodes the Stub's 1 or 0; any nonzero value becomes true.
					_result = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;

			}

			@Override
			public void setOTABootFirstFlag(boolean flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
					// The boolean travels as 1 or 0 because the Stub reads it back with readInt
					// and tests it against zero.
					_data.writeInt((flag) ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setOTABootFirstFlag,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
			
            @Override
            public void setLimitAllEventFlag(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
                    _data.writeInt((flag) ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setLimitAllEventFlag,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
            
            @Override
            public boolean isConnectInternet() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
                    mRemote.transact(Stub.TRANSACTION_isConnectInternet,
                            _data, _reply, 0);
                    _reply.readException();
                    // Same int-to-boolean decoding as getOTABootFirstFlag, read only after the
                    // exception header.
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public String getForceUpdateModelName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String modelName;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
                    mRemote.transact(Stub.TRANSACTION_getForceUpdateModelName,
                            _data, _reply, 0);
                    _reply.readException();
                    // Read after readException so the string comes from the result slot, not the
                    // header; it may be null if the service returned null.
                    modelName = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return modelName;
            }

            @Override
            public int getForceUpdateState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int state;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
                    mRemote.transact(Stub.TRANSACTION_getForceUpdateState,
                            _data, _reply, 0);
                    _reply.readException();
                    state = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return state;
            }

            @Override
            public String getModelNameByKey(int type, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String modelName;
                try {
                    _data.writeInterfaceToken("com.jaldeza.ota.api.ICommon");
                    // Writes type and then key, matching the read order in onTransact's
                    // getModelNameByKey case.
                    _data.writeInt(type);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getModelNameByKey,
                            _data, _reply, 0);
                    _reply.readException();
                    modelName = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return modelName;
            }

		}
	}
}
