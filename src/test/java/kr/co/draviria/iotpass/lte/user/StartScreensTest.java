/*
 * Drives the launcher under Robolectric through its branches by changing only the granted
 * permissions, the battery-optimisation exemption, the GPS provider and the Bluetooth adapter, and
 * checks which screen or system request each state leads to. Each message screen is then built
 * from the intent the launcher sent, and its texts and button are checked. The permission gate is
 * tested with and without the privacy box ticked, and the privacy page on its own. No server takes
 * part.
 */
package kr.co.draviria.iotpass.lte.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import kr.co.draviria.iotpass.lte.user.main.AutoLoginActivity;
import kr.co.draviria.iotpass.lte.user.main.AutoLoginBluetoothActivity;
import kr.co.draviria.iotpass.lte.user.main.AutoLoginGpsActivity;
import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.main.PermissonActivity;
import kr.co.draviria.iotpass.lte.user.main.PersonalDataActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the permission gate, the privacy page and the message screens. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // mContext is a static field, so an earlier test's value would outlive its activities;
        // clearing it gives every test the same start.
        LoginMainActivity.mContext = null;
    }

    /**
     * Grants coarse location, fine location and phone state, and sets whether the power manager
     * reports this package as ignoring battery optimisations; tests that skip this call run with
     * none of the three granted.
     */
    private void grantPermissions(boolean exemptFromBatteryOptimisation) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), exemptFromBatteryOptimisation);
    }

    /** Starts the launcher, lets its 1.5 s pass and returns the screen it opened. */
    private Intent startSplash() {
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        // Every test that starts through here also checks the tv_ver text, so changing that text
        // breaks all of them.
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.tv_ver)).getText().toString());
        // The main looper's clock is moved on by 1500 ms, so work posted with a delay up to that
        // runs; a longer launcher delay would leave the next call returning null.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The application's shadow records starts made through any context; the call also removes
        // the intent from its queue, so a second call gives the next start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startWithoutPermissionsOpensPermissions() {
        // Nothing is granted in this test; if the launcher started nothing, getComponent would
        // throw instead of the assertion failing.
        assertEquals(PermissonActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void startNotExemptFromBatteryOptimisationAsksForIt() {
        grantPermissions(false);
        // Built here rather than through startSplash, because the result request and its request
        // code are read from the activity's own shadow.
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1130, request.requestCode);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
    }

    @Test
    public void autoLoginWithGpsOffShowsTheGpsScreen() {
        grantPermissions(true);
        // Bluetooth is not set in this test, so the GPS screen is expected whatever the adapter's
        // state.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent message = startSplash();
        assertEquals(AutoLoginGpsActivity.class.getName(), message.getComponent().getClassName());

        // The screen is built from the very intent the launcher sent, so any extras on it reach
        // the screen as they would in the app.
        AutoLoginGpsActivity screen = Robolectric.buildActivity(AutoLoginGpsActivity.class, message).setup().get();
        assertEquals("위치(GPS)를 활성화 해주세요.", ((TextView) screen.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("활성화 후 APP 종료 후 다시 실행 시켜 주세요.", ((TextView) screen.findViewById(R.id.tvmsg)).getText().toString());
        screen.findViewById(R.id.btnGps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void autoLoginWithBluetoothOffShowsTheBluetoothScreen() {
        grantPermissions(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on and Bluetooth is off, so the Bluetooth screen is expected rather than the GPS
        // one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Intent message = startSplash();
        assertEquals(AutoLoginBluetoothActivity.class.getName(), message.getComponent().getClassName());

        AutoLoginBluetoothActivity screen = Robolectric.buildActivity(AutoLoginBluetoothActivity.class, message).setup().get();
        assertEquals("블루투스를 활성화 해주세요.", ((TextView) screen.findViewById(R.id.tvtitle)).getText().toString());
        screen.findViewById(R.id.btnBluetooth).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void autoLoginWithoutLineNumberOffersTheLogIn() {
        grantPermissions(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS and Bluetooth both on, no line number is set on the telephony shadow, and the
        // test name ties that to the screen expected here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent message = startSplash();
        assertEquals(AutoLoginActivity.class.getName(), message.getComponent().getClassName());

        AutoLoginActivity screen = Robolectric.buildActivity(AutoLoginActivity.class, message).setup().get();
        assertEquals("USIM 정보가 없습니다.", ((TextView) screen.findViewById(R.id.tvtitle)).getText().toString());
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The login button must both open the login screen and finish this one.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionsGrantedWithPrivacyTickedGoBackToTheStart() {
        PermissonActivity gate = Robolectric.buildActivity(PermissonActivity.class).setup().get();
        gate.findViewById(R.id.btnPermission).performClick();
        // Request code 0 is the one later passed to onRequestPermissionsResult by hand.
        assertEquals(0, shadowOf(gate).getLastRequestedPermission().requestCode);

        // The privacy page opened from the gate ticks the box once it returns.
        gate.findViewById(R.id.btnPermissionCheck).performClick();
        ShadowActivity.IntentForResult privacy = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(PersonalDataActivity.class.getName(), privacy.intent.getComponent().getClassName());
        // The page returns RESULT_CANCELED with no data, yet the box is expected to be ticked, so
        // the gate ticks it on any return.
        shadowOf(gate).receiveResult(privacy.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((CheckBox) gate.findViewById(R.id.checkboxsave)).isChecked());

        grantPermissions(true);
        // Robolectric records the request but never answers it, so the grants are set on the
        // shadow first and the callback is then called directly; 0 is PERMISSION_GRANTED.
        gate.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        // Once granted, the gate goes back to the launcher and finishes instead of moving on
        // itself.
        assertEquals(SplashPageActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void permissionsWithoutPrivacyTickAreRefused() {
        // Permissions are granted here, so only the unticked privacy box can cause the refusal.
        grantPermissions(true);
        PermissonActivity gate = Robolectric.buildActivity(PermissonActivity.class).setup().get();
        gate.findViewById(R.id.btnPermission).performClick();
        assertEquals("개인정보처리방침 확인 후 사용 해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(gate).getNextStartedActivity());

        gate.findViewById(R.id.btnClose).performClick();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void privacyPageShowsThePolicyAndGoesBack() {
        PersonalDataActivity page = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // The policy is loaded into the web view as data, so the check reads the last
        // loadDataWithBaseURL call rather than a URL.
        String shown = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("개인정보처리방침"));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.btnClose).performClick();
        assertTrue(page.isFinishing());
    }
}
