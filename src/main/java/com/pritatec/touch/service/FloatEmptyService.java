/*
 * Short-lived service that does all its work in onStartCommand and cannot be bound.
 */
package com.pritatec.touch.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by FloatService right after it goes to the foreground: it posts a foreground
 * notification under the same id and takes it away again as it stops, so FloatService stays in
 * the foreground without a notification showing.
 */
public class FloatEmptyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground needs a notification; this one is posted, then removed at once by
        // stopForeground(true), before the service stops itself.
        startForeground(20150507, new Notification());
        stopForeground(true);
        stopSelf();
        // If the system kills it, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
