/*
 * Logs Bluetooth adapter state changes. For ACTION_STATE_CHANGED broadcasts it reads EXTRA_STATE
 * and writes one log line naming the state as off, turning off, turning on or on, and logs the raw
 * number for any other value. Other actions are ignored, and nothing is started or stored.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class BluetoothBroadcastOnOffReceiver extends BroadcastReceiver
{
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            Logger.d("BluethhthLeJobService# BluetoothAdapter.ACTION_STATE_CHANGED.");

            // EXTRA_STATE is read again in each test with -1 as the default, so an intent without
            // the extra matches none of the four constants and falls to the last branch, which
            // logs -1.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
            {
                Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_OFF");
            }
            else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF)
            {
                Logger.d("1111111BluethhthLeJobService# BluetoothAdapter.STATE_TURNING_OFF");
            }
            else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_ON)
            {
                Logger.d("11111BluethhthLeJobService# BluetoothAdapter.STATE_TURNING_ON");
            }
            else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
            {
                Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_ON");
            }
            else
            {
               Logger.d("BluethhthLeJobService# EXTRA_STATE " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            }
        }
    }
}
