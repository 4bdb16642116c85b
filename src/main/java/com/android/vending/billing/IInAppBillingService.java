/*
 * Mirrors Play's in-app billing binder interface on the client side. Each Proxy method packs its
 * arguments into a Parcel behind the interface token, sends it to the remote binder with a
 * transaction code, and reads back either an int response code or a Bundle. Stub.asInterface
 * chooses between an object already in this process and a new Proxy. readBundle and writeBundle
 * share one null-flag format for bundles. Proxy.call owns both parcels until it hands the reply
 * back, and the public methods then read and recycle it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's copy of Play's in-app billing interface (version 3), with the calls the app makes.
 * Stub.asInterface gives the local object for a binder in this process and a Proxy that
 * transacts with Play's service otherwise; a service in this process extends Stub.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Written as the first item of every request and used by queryLocalInterface to find an
         * object in this process, so it must be the same string the service side attaches.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order, from isBillingSupported at
         * +0 to consumePurchase at +4. The remote side picks the method by this number, so
         * reordering the constants sends requests to the wrong method.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface given this binder in the same
            // process returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A binder from another process has no local interface, so every call goes through a
            // Proxy that parcels each argument.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static Bundle readBundle(Parcel parcel) {
            // A leading int says whether a bundle follows: 0 means null and nothing more is read.
            // This must match the format writeBundle writes.
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
                    throws RemoteException {
                // No bundle is sent; the reply holds the int response code, read only after
                // readException has passed.
                Parcel reply = call(TRANSACTION_isBillingSupported, apiVersion, packageName, null, type);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                    Bundle skusBundle) throws RemoteException {
                // This is the only method whose bundle call actually writes, after the type
                // string.
                return callForBundle(TRANSACTION_getSkuDetails, apiVersion, packageName, skusBundle, type);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                // Strings go out in argument order: sku, type, then developerPayload.
                return callForBundle(TRANSACTION_getBuyIntent, apiVersion, packageName, null, sku,
                        type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) throws RemoteException {
                // The continuation token follows the type string in the request.
                return callForBundle(TRANSACTION_getPurchases, apiVersion, packageName, null, type,
                        continuationToken);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                Parcel reply = call(TRANSACTION_consumePurchase, apiVersion, packageName, null, purchaseToken);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle callForBundle(int code, int apiVersion, String packageName, Bundle bundle,
                    String... strings) throws RemoteException {
                // The reply is recycled in the finally only after readBundle has read from it,
                // whether or not that read succeeds.
                Parcel reply = call(code, apiVersion, packageName, bundle, strings);
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Writes the version, the package, the strings and then the bundle, if one is given;
             * the caller reads the reply and recycles it.
             */
            private Parcel call(int code, int apiVersion, String packageName, Bundle bundle,
                    String... strings) throws RemoteException {
                // Both parcels come from the system pool and must be recycled. data is always
                // recycled in the finally below; reply is recycled here only if the call fails,
                // and otherwise by the caller.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (String string : strings) {
                        data.writeString(string);
                    }
                    // The bundle is written only for the getSkuDetails code, using writeBundle's
                    // null flag; for every other code the bundle argument is ignored.
                    if (code == TRANSACTION_getSkuDetails) {
                        writeBundle(data, bundle);
                    }
                    // Flags 0 make this a blocking two-way call, so reply is filled by the time
                    // transact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the caller
                    // reads a result.
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    // On failure the caller never receives the reply, so it is recycled here
                    // before the exception propagates.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
