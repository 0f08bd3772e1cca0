/*
 * Runs as a started, unbound service that puts itself in the foreground with an ongoing "IoTPass"
 * notification and asks to be recreated after being killed. onStartCommand builds the
 * notification, creating a high-importance channel on Android O and later, and stores the
 * NotificationManager in a field. onTaskRemoved later uses that field to clear every notification,
 * then stops the service and kills the process. onCreate, onDestroy, onBind and onUnbind only log,
 * and onBind returns null, so clients cannot bind.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class BluetoothLeServiceTest extends Service
{
    /**
     * Stays null until the first onStartCommand; onTaskRemoved checks for null because the task
     * can be removed before any start command has run.
     */
    NotificationManager notifManager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate()
    {
        Logger.d("BluetoothLeService# onCreate");
    }

    @Override
    public void onDestroy()
    {
        Logger.d("BluetoothLeService# onDestroy()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.d("BluetoothLeService# onBind");

        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("BluetoothLeService# onUnbind");
        return super.onUnbind(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        Logger.d("BluetoothLeService# onTaskRemoved - " + rootIntent);
        if(notifManager != null)
            notifManager.cancelAll();

        stopSelf();
        // Killing the process right after stopSelf ends everything at once, without waiting for
        // the system to tear the service down.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("BluetoothLeServiceTest# onStartCommand");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        Logger.d("BluetoothLeServiceTest# onStartCommand 22");
        // The launcher bitmap is scaled to 128 by 128 pixels below and used as the large icon in
        // both branches.
        Bitmap icon =BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "iotapss";

        String channelName = "iotapss";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Calling this again with the same id on each start is allowed; the system keeps the
            // existing channel and its importance.
            NotificationChannel mChannel= new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, importance);
            notifManager.createNotificationChannel(mChannel);
            Logger.d("BluetoothLeServiceTest# onStartCommand 33");
            Notification mBuilder = new Notification.Builder(this)
                    .setContentTitle("IoTPass")
                    .setContentText("IoTPass 동작 중")
                    .setSmallIcon(R.drawable.ic_launcher_notify)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(false)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setOngoing(true).build();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                startForeground(3452, mBuilder); // Make this service run in the foreground with the ongoing notification
                Logger.d("BluetoothLeServiceTest# onStartCommand 55");
            }
            else
            {
                startForeground(3452, mBuilder);
                Logger.d("BluetoothLeServiceTest# onStartCommand 66");
            }

        }
        else
        {
            // Below O there are no channels, so the compat builder is used without a channel id;
            // unlike the O branch, this notification is not marked ongoing.
            Notification mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_notify)
                    .setContentTitle("IoTPass")
                    .setContentText("IoTPass 동작 중")
                    .setAutoCancel(false)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .build();

            startForeground(3452, mBuilder);
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return Service.START_STICKY;
    }
}
