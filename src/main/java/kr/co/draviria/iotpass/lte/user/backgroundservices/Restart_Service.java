package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

/**
 * Started by AlarmReceiver_Service on Android O and later: brings BluetoothLeService back as a
 * foreground service, then stops itself.
 */
public class Restart_Service extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d("#### Restart_Service ####");
		startForegroundService(new Intent(this, BluetoothLeService.class));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
