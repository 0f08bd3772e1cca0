package kr.co.draviria.iotpass.lte.user;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.utils.Logger;

/**
 * GCM receiver: stores the registration id in LoginMainActivity.appid and turns messages with
 * known ids into notifications.
 */
public class GCMIntentService extends GCMBaseIntentService 
{
	// TAG
	@SuppressWarnings("unused")
	private static final String TAG = "===GCMIntentService===";
	@SuppressWarnings("unused")
	private String country;
	public static MediaPlayer music = null;
	public static Vibrator vibrator = null;

	/**
	 * Set on every onMessage call; SoundAlaram reads it, so it must run after that assignment.
	 */
	static Context mContext = null; // SoundAlaram에서 사용

	String nNARID = "";
	String nAcciRepID = "";
	String nImvMesurType = "";
	
	public GCMIntentService() 
	{
		// SENDER_ID = Project Number
		super(Constants.PROJECT_ID);			
	} // end of GCMIntentService
	
    /**
     * Starts this service with an intent that carries no extras; any exception is printed and
     * otherwise ignored.
     */
    public void onReceive(Context context, Intent intent) 
    {
        try { 
             Intent service = new Intent(context, GCMIntentService.class); 
             context.startService(service); 
        } catch (Exception e){
        	e.printStackTrace();
        } 
    } // end of onReceive
	
	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
		// Registers again only for an id other than the stored one, so this callback does not loop.
		if (!registrationId.equals(GCMRegistrar.getRegistrationId(this)))
			GCMRegistrar.register(this, Constants.PROJECT_ID);
		// The id is handed over only through a static field, so it is lost if the process dies.
		LoginMainActivity.appid = registrationId;
		Logger.e("LoginMainActivity.appid = " + LoginMainActivity.appid);
		Logger.e("registrationId = "+ registrationId);
	} // endn of onRegistered

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
	} // end of onUnregistered
	
	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Locale loc = getResources().getConfiguration().locale;
		country = loc.getCountry();

		String id = intent.getStringExtra("id");
		String msg = intent.getStringExtra("msg");

		Log.e(TAG, "id = " + id);
		Log.e(TAG, "msg = " + msg);
		mContext = this;

		// Messages without an "id" extra are ignored. Matching is exact string equality, so only
		// "1"–"9", "12", "14"–"19" and "21" notify; "10", "13", "20" or "01" do nothing.
		if(id != null) {
			Log.e(TAG, "id = "+id);
			Log.e(TAG, "msg = "+msg);

			if (id.compareTo("1")== 0 ) {
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("2")== 0 ){
				// add notify
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("3")== 0 ){
				// add notify
				GCMIntentService.generateNotification(context,msg);

			}

			if( id.compareTo("4")== 0 ){
				// add notify
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("5")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("6")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("7")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("8")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("9")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("12")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("14")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("15")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("16")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("17")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("18")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			if( id.compareTo("19")== 0 ){
				GCMIntentService.generateNotification(context,msg);
			}

			// Only id 21 also wakes the screen, after the notification is posted.
			if( id.compareTo("21")== 0 ){
				GCMIntentService.generateNotification(context,msg);
				SoundAlaram();
			}
		}


	} // end of onMessage
	
	/**
	 * Method called on receiving a gcm different from the one sent
	 * */
	@Override
	protected void onError(Context context, String errorId) 
	{
        Log.i(TAG, "Received error: " + errorId);		
	} // end of onError

	/**
	 * Method called on mRecoverableError
	 **/
	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{		
		return super.onRecoverableError(context, errorId);
	} // end of onRecoverableError

	/**
	 * Tapping opens LoginMainActivity. Request code 0 with FLAG_UPDATE_CURRENT makes every
	 * notification share one PendingIntent.
	 */
	static private void generateNotification(Context context, String message)
	{
		int icon = R.drawable.ic_launcher_notify;
		long when = System.currentTimeMillis();

		NotificationManager nm= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, LoginMainActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0
				, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(icon)
				.setContentTitle("IoTPass")   //subject (2줄째 큰글씨)
				.setContentText(message) //showmesage (2줄째)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setTicker("IoTPass") //subject (statusbar와 1줄째)
				.setStyle(new Notification.BigTextStyle()
						.bigText(message));

		// From Android O a notification is shown only on a channel that exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("IoTPassMsg", "IoTPassMsg", NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId("IoTPassMsg");
		}

		Notification notification = builder.build();

		// Id in 0..999; an equal id replaces the notification already shown.
		int nrandom = (int)(Math.random() * 1000);

		nm.notify(nrandom, notification);
	}

	/**
	 * Wakes the screen at full brightness for 3 seconds. Needs mContext from onMessage; if it is
	 * null this throws NullPointerException.
	 */
	public void SoundAlaram() {
		PowerManager pm = (PowerManager) GCMIntentService.mContext.getSystemService(Context.POWER_SERVICE);
		@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock sCpuWakLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "IoTPass");
		 sCpuWakLock.acquire(3000); //화면이 켜진다. 3초 후 자동 해제
	}
}
