// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (a service told of a new push
// token; no longer in any served Firebase). Firebase needs Google Play services on a device; here
// FirebaseInstanceId starts this service with the action com.google.firebase.INSTANCE_ID_EVENT
// when it has made the install's token, and the service calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    /**
     * onTokenRefresh runs on a worker thread, as it may do network work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !FirebaseInstanceId.ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                    FirebaseInstanceId.tokenDelivered(FirebaseInstanceIdService.this);
                }
                finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseInstanceIdService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
