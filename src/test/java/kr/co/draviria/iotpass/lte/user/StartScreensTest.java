package kr.co.draviria.iotpass.lte.user;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import kr.co.draviria.iotpass.lte.user.main.PermissonActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void startWithoutPermissionsShowsVersionThenOpensPermissions() {
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.tv_ver)).getText().toString());

        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissonActivity.class.getName(), next.getComponent().getClassName());
    }
}
