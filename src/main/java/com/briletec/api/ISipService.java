package com.briletec.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The SIP service's interface, written as AIDL would generate it for a local service.
 */
public interface ISipService extends IInterface {

    void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

    void ignoreNextOutgoingCallFor(String number) throws RemoteException;

    abstract class Stub extends Binder implements ISipService {

        private static final String DESCRIPTOR = "com.briletec.api.ISipService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
