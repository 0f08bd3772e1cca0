/*
 * On BOOT_COMPLETED it starts BluetoothLeService so background Bluetooth work resumes after a
 * reboot. On Android O and later it first creates a low-importance channel, posts an ongoing
 * "IoTPass" notification with id 3452 and starts the service as a foreground service. A second
 * later it fetches the Bluetooth adapter and calls Utils.startScan with the context. Below O it
 * starts the service by component name with a plain startService. Any other action is ignored.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class broadcastReceiverService extends BroadcastReceiver
{
    /**
     * These fields are filled in onReceive and in its delayed runnable and are read nowhere else.
     */
    NotificationManager notifManager;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothManager bluetoothManager = null;

    @Override
    public void onReceive(Context context, Intent intent)

    {

        if(intent.getAction().equals( "android.intent.action.BOOT_COMPLETED"))
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//26이상
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

                notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String NOTIFICATION_CHANNEL_ID = "channel";

                int importance = NotificationManager.IMPORTANCE_LOW;
                String NOTIFICATION_CHANNEL_NAME = "IoTPass";
                NotificationChannel mChannel= new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME, importance);
                // On O and later the channel must exist before notify is called, or a notification
                // using this channel id is not shown.
                notifManager.createNotificationChannel(mChannel);
                Bitmap icon =BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Notification mBuilder = new Notification.Builder(context)
                            .setContentTitle("IoTPass")
                            .setContentText("IoTPass 동작 중")
                            .setSmallIcon(R.drawable.ic_launcher_notify)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setAutoCancel(false)
                            .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                            .setOngoing(true).build();

                    // BluetoothLeServiceTest also uses id 3452 for its foreground notification, so
                    // a startForeground with that id in this app replaces this one instead of
                    // adding a second.
                    notifManager.notify(3452, mBuilder);
                    Intent backStartIntent = new Intent(context, BluetoothLeService.class);
                    // startForegroundService obliges the started service to call startForeground
                    // within a few seconds, or the system stops it and reports an error.
                    context.startForegroundService(backStartIntent);

                    // Start scanning a second after the service has been started
                    new Handler().postDelayed(new Runnable()
                    {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run()
                        {
                            // The Handler is bound to the thread running onReceive, normally the
                            // main thread, so this runs there about 1000 ms later, after onReceive
                            // has returned.
                            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                            mBluetoothAdapter = bluetoothManager.getAdapter();

                            // Without Bluetooth hardware getAdapter returns null and no scan is
                            // tried; a disabled adapter only skips the log line, and startScan is
                            // still called.
                            if (mBluetoothAdapter != null)
                            {
                                if (mBluetoothAdapter.isEnabled())
                                {
                                    Logger.d(" Utils.startScan(context)");
                                }

                                Utils.startScan(context);
                            }
                        }
                    }, 1000);
                }
            }
            else
            {
                // Built from the package name and the class name string, this targets the same
                // component as BluetoothLeService.class.
                ComponentName cName = new ComponentName(context.getPackageName(), BluetoothLeService.class.getName());

                //26이하
                context.startService(new Intent().setComponent(cName));
            }

        }
    }
}
