/*
 * Restarts background work when its broadcast arrives: on Android O and later it starts
 * Restart_Service, and below O it starts BluetoothLeService directly, in both cases through
 * startService with no extras.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class AlarmReceiver_Service extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.d("#### AlarmReceiver_Service ####");

		// The received intent is never examined, so any broadcast delivered here triggers a start.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
	    {
			Intent in = new Intent(context, Restart_Service.class);
			context.startService(in);
			Logger.d("#### AlarmRecever #### 111");
		}else{
			Intent in = new Intent(context, BluetoothLeService.class);
			context.startService(in);
			Logger.d("#### AlarmRecever #### 222");
		}
	}
}
