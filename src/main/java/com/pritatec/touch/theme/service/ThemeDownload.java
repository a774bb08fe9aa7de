/*
 * Binder interface through which clients query a theme's download progress and register one result
 * callback. ThemeDownloadStub is the service side: it unpacks incoming transactions and calls the
 * real methods. Its proxy packs the same calls into parcels for a remote binder. Both sides must
 * write and read arguments in the same order and agree on DESCRIPTOR and the transaction codes.
 */
package com.pritatec.touch.theme.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThemeDownload  extends IInterface{
	

	public abstract class ThemeDownloadStub extends Binder implements ThemeDownload {
		  
	    public ThemeDownloadStub() {
	        this.attachInterface(this, DESCRIPTOR);
	    }
	  
	    /**
	     * Cast an IBinder object into an ThemeDownload interface, generating a proxy if needed.
	     */
	    public static ThemeDownload asInterface(IBinder obj) {
	        if (obj == null) {
	            return null;
	        }
	        // In the same process the binder is the stub itself, so calls go straight to it
	        // without parceling; otherwise a proxy wraps the remote binder.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (iin != null && iin instanceof ThemeDownload) {
	            return (ThemeDownload)iin;
	        }
	        return new ThemeDownloadStub.ThemeDownloadProxy(obj);
	    }
	  
	    @Override
	    public IBinder asBinder() {
	        return this;
	    }
	  
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        // Each case checks the interface token the proxy wrote and reads arguments in the
	        // proxy's order. It writes no-exception before any result, so the proxy's
	        // readException succeeds.
	        switch (code) {
		        case INTERFACE_TRANSACTION:
		            reply.writeString(DESCRIPTOR);
		            return true;
		        case TRANSACTION_getProgress: {
		            data.enforceInterface(DESCRIPTOR);
		            String _arg0 = data.readString();
		            float _result = this.getProgress(_arg0);
		            reply.writeNoException();
		            reply.writeFloat(_result);
		            return true;
		        }
		        case TRANSACTION_registerCallback: {
		            data.enforceInterface(DESCRIPTOR);
		            ThemeDownloadCallback arg0;
		            // A null binder from the caller becomes a null callback here.
		            arg0 = ThemeDownloadCallback.ThemeDownloadCallbackStub.asInterface(data.readStrongBinder());
		            this.registerCallback(arg0);
		            reply.writeNoException();
		            return true;
		        }
		        case TRANSACTION_unregisterCallback: {
		        	data.enforceInterface(DESCRIPTOR);
		            ThemeDownloadCallback arg0;
		            arg0 = ThemeDownloadCallback.ThemeDownloadCallbackStub.asInterface(data.readStrongBinder());
		            this.unregisterCallback(arg0);
		            reply.writeNoException();
		            return true;
		        }
	        }
	        // Unknown codes fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }


		private static class ThemeDownloadProxy implements ThemeDownload {
		  
		    private IBinder mRemote;
		  
		    ThemeDownloadProxy(IBinder remote) {
		        mRemote = remote;
		    }
		  
		    @Override
		    public IBinder asBinder() {
		        return mRemote;
		    }
		  
		    @Override
		    public float getProgress(String arg0) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        float result;
		        // Flags 0 makes the call synchronous, so the reply is filled when transact
		        // returns; readException rethrows any exception the remote side wrote.
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeString(arg0);
		            mRemote.transact(TRANSACTION_getProgress, data, reply, 0);
		            reply.readException();
		            result = reply.readFloat();
		        } finally {
		            // Both parcels are recycled even when the call throws.
		            reply.recycle();
		            data.recycle();
		        }
		        return result;
		    }
		  
			@Override
			public void registerCallback(ThemeDownloadCallback arg0) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            // A null callback is sent as a null binder.
		            data.writeStrongBinder((arg0 != null ? arg0.asBinder() : null));
		            mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
		            reply.readException();
		        } finally {
		            reply.recycle();
		            data.recycle();
		        }
				
			}

			@Override
			public void unregisterCallback(ThemeDownloadCallback arg0)
					throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeStrongBinder((arg0 != null ? arg0.asBinder() : null));
		            mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
		            reply.readException();
		        } finally {
		            reply.recycle();
		            data.recycle();
		        }
				
			}
			
		}

	}


	public float getProgress( String themePackageName ) throws RemoteException;
	
	/**
	 * ThemeDownloadImpl holds a single callback, so registering replaces any earlier one.
	 */
	public void registerCallback( ThemeDownloadCallback termsCallback ) throws RemoteException;
	
	public void unregisterCallback( ThemeDownloadCallback termsCallback ) throws RemoteException;
	
	/**
	 * Token written by the proxy and enforced by the stub; it must match on both sides.
	 */
	static final String DESCRIPTOR = "com.pritatec.touch.theme.service.IThemeDownload";
	/**
	 * Codes start at FIRST_CALL_TRANSACTION and must keep the same numbers in stub and proxy.
	 */
	static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

}
