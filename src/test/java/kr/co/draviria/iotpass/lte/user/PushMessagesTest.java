/*
 * Robolectric tests run the FCM and GCM services as built services and check what they leave
 * behind: posted notifications read through a ShadowNotificationManager, wake locks, log lines,
 * and the static app id fields of SplashPageActivity and LoginMainActivity. setUp takes the
 * application and the notification shadow before each test, and each test drives the services
 * through the fcm and gcm helpers.
 */
package kr.co.draviria.iotpass.lte.user;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;
import kr.co.draviria.iotpass.lte.user.utils.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FCM messages, the FCM token and GCM, through the push library stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void fcm(Intent message) {
        // Creates the service and delivers the message intent with flags 0 and start id 1.
        Robolectric.buildService(FireBaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void fcmDataMessagePostsItsText() {
        fcm(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server").putExtra("msg", "정문이 열렸습니다"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("IoTPass", shadowOf(notification).getContentTitle());
        assertEquals("정문이 열렸습니다", shadowOf(notification).getContentText());
        assertEquals("IoTPassMsg", notification.getChannelId());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fcm(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void fcmTokenIsLoggedOnRefreshAndSentAsTheAppId() {
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token has 32 characters and is the same value the splash and login screens store as
        // their app id.
        assertEquals(32, token.length());
        assertEquals(token, SplashPageActivity.strAppId);
        Robolectric.buildActivity(LoginMainActivity.class).setup();
        assertEquals(token, LoginMainActivity.appid);

        // Logging is switched on only around the refresh, so the token line under the tag "han"
        // comes from this service run.
        Logger.enableLog();
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        Logger.disableLog();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("han")) {
            // The OR-assignment keeps logged true once any line matches.
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);
    }

    private void gcm(Intent intent) {
        // onHandleIntent is called directly on the created service, so the intent is handled
        // synchronously before the asserts.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
    }

    private Intent gcmMessage(String id) {
        return new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("id", id).putExtra("msg", "알림 " + id);
    }

    @Test
    public void gcmRegistrationBecomesTheAppId() {
        gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "gcm-registration-1"));
        assertEquals("gcm-registration-1", LoginMainActivity.appid);
    }

    @Test
    public void gcmMessageWithAKnownIdPostsANotificationThatOpensTheLogIn() {
        // A message with id "3" posts a notification on channel IoTPassMsg whose tap opens the
        // log-in screen, without taking a wake lock.
        gcm(gcmMessage("3"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("알림 3", shadowOf(notification).getContentText());
        assertEquals("IoTPassMsg", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginMainActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        gcm(gcmMessage("21"));
        // Its id is random, so it may take the place of the first one.
        assertTrue(notifications.getAllNotifications().stream().anyMatch(n -> "알림 21".equals(shadowOf(n).getContentText())));
        // Id "21" also takes a wake lock tagged IoTPass, held at first and released after 4 s of
        // main-looper time.
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
        assertEquals("IoTPass", shadowOf(wake).getTag());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(wake.isHeld());
    }

    @Test
    public void gcmMessageWithAnUnknownIdOrNoneIsIgnored() {
        // Id "10" and a message with no id both leave the notification list empty.
        gcm(gcmMessage("10"));
        gcm(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", "no id"));
        assertEquals(0, notifications.size());
    }
}
