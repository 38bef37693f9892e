// Stands in for the AIDL interface of the Foxit reader app's service, which cannot be had here;
// written by hand in the form the AIDL compiler gives.
package com.fuxin.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries the reader service's calls across a Binder. Stub.asInterface returns the in-process
 * object when the binder is local; otherwise it returns a Proxy. For each call, the Proxy writes
 * the interface token and the arguments into a Parcel, transacts that method's code, and reads
 * back any exception and then the result. Stub.onTransact, on the serving side, checks the token,
 * reads the arguments in the same order, calls the method and writes the reply. Both sides must
 * keep the same codes and the same write and read order, or the calls no longer match.
 */
public interface IFoxitMobileReader extends IInterface {
	/** Opens the PDF at the absolute path in the reader. */
	void openDocument(String path, boolean readOnly) throws RemoteException;

	/** Asks the reader to answer; it tells its state in its log. */
	void test() throws RemoteException;

	/** The open document's path, or null. */
	String getDocumentPath() throws RemoteException;

	int getDocumentPageCount() throws RemoteException;

	/** The page shown, counted from 0. */
	int getCurrentPageIndex() throws RemoteException;

	void jumpToPage(int pageIndex) throws RemoteException;

	/** Writes the open document's form data as an FDF file at the absolute path. */
	void exportFDF(String path) throws RemoteException;

	abstract class Stub extends Binder implements IFoxitMobileReader {
		private static final String DESCRIPTOR = "com.fuxin.app.service.IFoxitMobileReader";
		static final int TRANSACTION_openDocument = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_test = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getDocumentPath = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getDocumentPageCount = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getCurrentPageIndex = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_jumpToPage = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_exportFDF = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, else a proxy that transacts. */
		public static IFoxitMobileReader asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IFoxitMobileReader) {
				return (IFoxitMobileReader) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_openDocument:
					data.enforceInterface(DESCRIPTOR);
					openDocument(data.readString(), data.readInt() != 0);
					reply.writeNoException();
					return true;
				case TRANSACTION_test:
					data.enforceInterface(DESCRIPTOR);
					test();
					reply.writeNoException();
					return true;
				case TRANSACTION_getDocumentPath:
					data.enforceInterface(DESCRIPTOR);
					String path = getDocumentPath();
					reply.writeNoException();
					reply.writeString(path);
					return true;
				case TRANSACTION_getDocumentPageCount:
					data.enforceInterface(DESCRIPTOR);
					int count = getDocumentPageCount();
					reply.writeNoException();
					reply.writeInt(count);
					return true;
				case TRANSACTION_getCurrentPageIndex:
					data.enforceInterface(DESCRIPTOR);
					int index = getCurrentPageIndex();
					reply.writeNoException();
					reply.writeInt(index);
					return true;
				case TRANSACTION_jumpToPage:
					data.enforceInterface(DESCRIPTOR);
					jumpToPage(data.readInt());
					reply.writeNoException();
					return true;
				case TRANSACTION_exportFDF:
					data.enforceInterface(DESCRIPTOR);
					exportFDF(data.readString());
					reply.writeNoException();
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IFoxitMobileReader {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void openDocument(String path, boolean readOnly) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeInt(readOnly ? 1 : 0);
					mRemote.transact(TRANSACTION_openDocument, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void test() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_test, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getDocumentPath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getDocumentPath, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getDocumentPageCount() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getDocumentPageCount, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getCurrentPageIndex() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentPageIndex, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void jumpToPage(int pageIndex) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pageIndex);
					mRemote.transact(TRANSACTION_jumpToPage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void exportFDF(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					mRemote.transact(TRANSACTION_exportFDF, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
