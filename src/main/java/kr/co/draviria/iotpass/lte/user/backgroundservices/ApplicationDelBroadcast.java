/*
 * Logs the whole intent, its action and its data URI for each broadcast it receives, and does
 * nothing else; no state is kept between calls.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class ApplicationDelBroadcast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.d("intent = "+intent);
		Logger.d("intent getAction = "+intent.getAction());
		Logger.d("intent getData = "+intent.getData());
	}
}
