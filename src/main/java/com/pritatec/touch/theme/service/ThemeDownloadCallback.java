/*
 * Binder interface through which the theme download service reports a client's per-package
 * progress, a final result code and a completion signal. A client subclasses
 * ThemeDownloadCallbackStub and passes it to ThemeDownload.registerCallback. The service then
 * receives a proxy, and each call is parcelled, sent synchronously and unpacked by the stub's
 * onTransact. The writes in each proxy method must come in the same order as the reads in the
 * matching case.
 */
package com.pritatec.touch.theme.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThemeDownloadCallback extends IInterface {

	public abstract class ThemeDownloadCallbackStub extends Binder implements ThemeDownloadCallback{
		
	    public ThemeDownloadCallbackStub() {
	        this.attachInterface(this, DESCRIPTOR);
	    }
	    /**
	     * Cast an IBinder object into an ThemeDownloadCallback interface, generating a proxy if needed.
	     */
	    public static ThemeDownloadCallback asInterface(IBinder obj) {
	        if (obj == null) {
	            return null;
	        }
	        // Returns the local stub when caller and callback share a process, which avoids
	        // parceling; otherwise wraps the binder in a proxy.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (iin != null && iin instanceof ThemeDownloadCallback) {
	            return (ThemeDownloadCallback)iin;
	        }
	        return new ThemeDownloadCallbackStub.ThemeDownloadCallbackProxy(obj);
	    }
	    @Override
	    public IBinder asBinder() {
	        return this;
	    }
	  
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        switch (code) {
		        case INTERFACE_TRANSACTION:
		            reply.writeString(DESCRIPTOR);
		            return true;
		        // Reads the package name, then the float percent, in the order the proxy's
		        // onProgress writes them.
		        case TRANSACTION_onProgress: {
		            data.enforceInterface(DESCRIPTOR);
		            String _arg0 = data.readString();
		            float _arg1 = data.readFloat();
		            this.onProgress(_arg0, _arg1);
		            reply.writeNoException();
		            return true;
		        }
		        // Reads the package name, then the int result code.
		        case TRANSACTION_onResult: {
		            data.enforceInterface(DESCRIPTOR);
		            String _arg0 = data.readString();
		            int _arg1 = data.readInt();
		            this.onResult(_arg0, _arg1);
		            reply.writeNoException();
		            return true;
		        }
		        // Carries no arguments; only the interface token is checked.
		        case TRANSACTION_onComplete: {
		        	data.enforceInterface(DESCRIPTOR);
		            this.onComplete();
		            reply.writeNoException();
		            return true;
		        }
	        }
	        // Codes not handled here go to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }
	  
	  
	    private static class ThemeDownloadCallbackProxy implements ThemeDownloadCallback {
	  
	        private IBinder mRemote;
	  
	        ThemeDownloadCallbackProxy(IBinder remote) {
	            mRemote = remote;
	        }
	  
	        @Override
	        public IBinder asBinder() {
	            return mRemote;
	        }
	  
	        @Override
	        public void onProgress(String themePackageName, float progress) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeString(themePackageName);
		            data.writeFloat(progress);
		            // The call is synchronous, so the service's download loop waits for the client
		            // to return from each progress call.
		            mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
		            // Rethrows an exception reported by the client's stub; ThemeDownLaodService
		            // catches it around each call.
		            reply.readException();
	            } finally {
	                // Recycled in finally, so the parcels go back to the pool on every path.
	                reply.recycle();
	                data.recycle();
	            }
	            
	        }
	  
	        @Override
	        public void onResult(String themePackageName, int resultCode) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	            	data.writeInterfaceToken(DESCRIPTOR);
		            data.writeString(themePackageName);
		            data.writeInt(resultCode);
		            mRemote.transact(TRANSACTION_onResult, data, reply, 0);
		            reply.readException();
				} finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }
	        
	        @Override
	        public void onComplete() throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            try {
	            	data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
		            reply.readException();
				} finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }
	        
	    }
	    
	}

	/**
	 * Called once per download with ThemeDownLaodService's result code, which is 405 when no other
	 * code was obtained.
	 */
	public void onResult(String packageName, int resultCode) throws RemoteException;

	public void onProgress(String packageName, float progress) throws RemoteException;

	public void onComplete() throws RemoteException;

	/**
	 * Must be identical in stub and proxy, since enforceInterface rejects any other token.
	 */
	static final String DESCRIPTOR = "com.pritatec.touch.theme.service.IThemeDownloadCallback";
	/**
	 * Numbered from FIRST_CALL_TRANSACTION; the stub's switch relies on these exact values.
	 */
	static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
}
