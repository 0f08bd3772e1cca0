/*
 * Receives Firebase Cloud Messaging messages and, when a message carries a data payload, wakes the
 * screen and posts a notification that shows the payload's "msg" value. onMessageReceived logs the
 * sender and passes any message with data to sendNotification. sendNotification builds the
 * notification on the "IoTPassMsg" channel and, on Android O or later, creates that channel before
 * posting.
 */
package kr.co.draviria.iotpass.lte.user;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class FireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            
            Logger.d("Message data payload: " + remoteMessage.getData());
            // Only messages with data get here, so a message without data is logged above but
            // raises no notification from this method.
            sendNotification(remoteMessage);
        }
    }

    private void handleNow() {
        Logger.d("Short lived task is done.");
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (!data.isEmpty()) {
            // 화면을 깨운다.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, instead of only
            // keeping an already lit screen on.
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock sCpuWakLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "IoTPassMsg");
            sCpuWakLock.acquire(3000); // Sets the WakeLock is held with a timeout after which the WakeLock will be automatic released
            if(sCpuWakLock != null) sCpuWakLock.release();

            // default data
            String id = data.get("id");
            // Map.get returns null when the sender left out the "msg" key, and that null then goes
            // into both the big text and the content text.
            String msg = data.get("msg");
            Logger.d("sendNotification id = " + id);
            Logger.d("sendNotification msg = " + msg);

            // The builder and the channel created below share this id, because from Android O a
            // notification is shown only on a channel that exists.
            String channelId = "IoTPassMsg";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.BigTextStyle bigxtstyle = new NotificationCompat.BigTextStyle();
            bigxtstyle.bigText(msg);
            bigxtstyle.setBigContentTitle("IoTPass");

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launcher_notify)  //smallicon
                    .setContentTitle("IoTPass")
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setStyle(bigxtstyle);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "IoTPassMsg";
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                // Calling this again with an existing id and the same values does nothing, so it
                // can safely run on every message.
                notificationManager.createNotificationChannel(channel);
            }
            // Gives an id from 0 to 999, for example 0.4567 times 1000 gives 456. Different ids
            // keep earlier notifications on screen, but a repeated id replaces the older one.
            int nrandom = (int)(Math.random() * 1000);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(nrandom, notification);
        }
    }
}
