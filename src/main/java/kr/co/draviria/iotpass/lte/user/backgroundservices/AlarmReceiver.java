/*
 * Reacts to a broadcast whose "iotpass" extra equals "iotpass" by bringing BluetoothLeService
 * back, by a route picked from the SDK level. On Android O and later it schedules a persisted job
 * with id 1 that runs BluethhthLeJobService once any network is available. Below O it sets a
 * one-shot alarm that starts BluetoothLeService about five seconds later, using the most precise
 * alarm call the platform offers. It then kills its own process, so the alarm must be registered
 * before the kill, or nothing would restart the service.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * RequiresApi only guides lint; at run time the SDK checks inside the method pick the path.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override


    public void onReceive(Context context, Intent intent)
    {

        Logger.d("AlarmReceiver = " + intent);

        Logger.d("AlarmReceiver = " + context);

        String iotpassExtra = intent.getStringExtra("iotpass");
        // Only intents whose "iotpass" extra is the string "iotpass" are acted on; any other value,
        // or none, is ignored.
        if("iotpass".equals(iotpassExtra))
        {
            Logger.i("AlarmReceiver = 드러오니?");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 means a later schedule call with the same id replaces this pending job
                // instead of adding a second one; setPersisted asks the system to keep the job
                // across reboots.
                JobInfo mJobInfo = new JobInfo.Builder(1, new ComponentName(context, BluethhthLeJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
                mJobScheduler.schedule(mJobInfo);
            }
            else
            {
                Intent mServiceIntent = new Intent(context, BluetoothLeService.class);
                Logger.d("Runtime 실행 222 = ");
                Logger.d("Runtime 실행 333 = ");

                // Request code 3452 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
                // the same intent and code before making a new one, so repeated broadcasts leave
                // only the newest alarm target.
                int mPendingIntentId = 3452;
                PendingIntent mPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    mPendingIntent = PendingIntent.getForegroundService(context, mPendingIntentId, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                else
                    mPendingIntent = PendingIntent.getService(context, mPendingIntentId, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Logger.d("Runtime 실행 444 = ");

                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                Logger.d("Runtime 실행 555 = ");
                Logger.d("Runtime 실행 666 = ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Fires 5000 ms from now in wall-clock time. AllowWhileIdle lets it fire
                    // during Doze, and RTC_WAKEUP wakes a sleeping device for it.
                    mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, mPendingIntent);
                    Logger.d("registerAlarm 23");
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // setExact stops the five-second delay from being batched, which plain set may
                    // do from KitKat on; Doze only exists from Marshmallow, so no idle exemption
                    // is needed here.
                    mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, mPendingIntent);
                    Logger.d("registerAlarm 19");
                }
                else
                {
                    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, mPendingIntent);
                    Logger.d("registerAlarm 19 <");
                }

                // Kill the process; the alarm restarts the service shortly afterwards
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
