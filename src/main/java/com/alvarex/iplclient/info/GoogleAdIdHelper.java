/*
 * Binds to the Play services advertising-id service, waits up to BIND_TIMEOUT_SECONDS for its
 * binder, makes two raw binder transactions (the id, then the limit-ad-tracking flag) and always
 * unbinds afterwards. AdIdConnection hands the binder from the connection callback to the waiting
 * thread through a one-slot queue. getAdId wraps getAdvertisingIdInfo and turns each of its
 * failures into an empty string.
 */
package com.alvarex.iplclient.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Play services' advertising-id service over its binder, without the
 * Play services client library. Blocking: call it off the UI thread.
 */
public class GoogleAdIdHelper {
    private static final String TAG = "GoogleAdIdHelper";

    /**
     * Action, package and interface descriptor must match the service's own: the first two find
     * it, the descriptor is written as the interface token of each call.
     */
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction codes sent by readId and readLimitAdTracking; each reply is read in the layout
     * the service writes it.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING = 2;
    /**
     * Bound on the wait for the binder; past it getAdvertisingIdInfo throws IOException.
     */
    private static final long BIND_TIMEOUT_SECONDS = 10;

    public static class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * The advertising id, or "" when Play services or its service isn't available.
     */
    public static String getAdId(Context context) {
        try {
            // Main-thread calls, a missing service, a failed bind, a timeout and RemoteException
            // all end in the catch below; a null id from the reply also becomes "".
            String id = getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.w(TAG, "no ad id: " + e);
            }
            return "";
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so blocking it in poll would keep
        // the binder from ever arriving; the call is refused up front instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Intent intent = new Intent(SERVICE_ACTION);
        // Setting the package makes the intent explicit, so only the Play services implementation
        // is resolved and bound.
        intent.setPackage(SERVICE_PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("advertising id service not available");
        }
        AdIdConnection connection = new AdIdConnection();
        // When bindService returns false nothing was bound, which is why the unbinding try block
        // starts only after this check.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not bound");
        }
        try {
            // Blocks until onServiceConnected offers the binder, or returns null once the timeout
            // passes.
            IBinder binder = connection.queue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service timed out");
            }
            return new AdInfo(readId(binder), readLimitAdTracking(binder));
        } finally {
            // Unbinding in finally releases the connection after success, timeout and remote
            // failure alike.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply; the result value follows it
            // in the parcel.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
            reply.readException();
            // Any nonzero int counts as limited tracking.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static class AdIdConnection implements ServiceConnection {
        /**
         * Capacity 1: offer never blocks, so a second binder from a reconnect is dropped while the
         * first is still queued.
         */
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is not queued, so the waiting thread runs into the timeout instead.
            if (service != null) {
                queue.offer(service);
            }
        }

        /**
         * A disconnect is not tracked; a transaction on a dead binder throws RemoteException,
         * which getAdId turns into "".
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
