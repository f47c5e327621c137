package ai.ele.com.ebrainassistota.service;

import ai.ele.com.ebrainassistota.R;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes KeepAliveService's notification id in the foreground and then drops it, which removes
 * the visible notification while KeepAliveService stays in the foreground.
 */
public class HideNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        startForeground(KeepAliveService.NOTICE_ID, builder.build());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
