/*
 * A started service that accepts one action. For it, the service runs UpdateAvailableAsyncTask on
 * the update feed URL held in resources. A true result posts one notification whose tap opens the
 * reported link and stores the posting time in preferences. Every accepted start ends with
 * stopSelf for its own start id once the task answers, and any other start ends at once.
 */
package com.talreto.hundred_in_1.customviews;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.UpdateAvailableAsyncTask;
import com.talreto.hundred_in_1.Utils.Utility;

/**
 * Started by the alarm of Utility.startNotificationAlarm. Runs the update check and, when a newer
 * version is out, posts a notification that opens its link.
 */
public class NotificationService extends Service {

    private static final String ACTION_CHECK_UPDATE = "com.talreto.hundred_in_1.customviews.action.BAZ";
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other action does no work, and stopping by startId only stops the
        // service when no later start is pending.
        if (intent == null || !ACTION_CHECK_UPDATE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // onStartCommand runs on the main thread, where the task must be started; its result
        // comes back there too.
        new UpdateAvailableAsyncTask(new UpdateAvailableAsyncTask.AsyncResult() {
            @Override
            public void onResult(Boolean result, UpdateAvailableAsyncTask.CallBackData callBackData) {
                if (result) {
                    notifyUpdate(callBackData);
                }
                // This runs whether or not an update was found, so each accepted start is closed
                // once the task answers; the start id keeps an older check from stopping a newer
                // one.
                stopSelf(startId);
            }
        }, this).execute(getString(R.string.update_feed_url));
        // With START_NOT_STICKY, if the process dies before the answer, the system does not
        // recreate the service for this start.
        return START_NOT_STICKY;
    }

    private void notifyUpdate(UpdateAvailableAsyncTask.CallBackData data) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating the same channel id again on
        // each update only refreshes its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.update_app), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(data.updateLink));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the newest
        // link; FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.update_app))
                .setContentText(data.updateMessage)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed notification id replaces an earlier update notification instead of adding a
        // second one.
        manager.notify(NOTIFICATION_ID, builder.build());

        // This is written after notify, so the preference only ever holds times when a
        // notification was actually posted.
        Utility.setPreference(this, getString(R.string.pref_last_update_noti_time), System.currentTimeMillis());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
