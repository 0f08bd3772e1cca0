package kr.co.draviria.iotpass.lte.user;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import iotpass.IoTPassServer;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in on 127.0.0.1 with its shipped data for each test. */
public abstract class ServerTest {
    protected Application app;
    protected IoTPassServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new IoTPassServer(new File("stubs/server/iotpass-server.txt"));
        System.setProperty("iotpass.port", String.valueOf(server.start(0)));
        // The app keeps its screens and progress dialogs in static fields: start each test afresh.
        LoginMainActivity.mContext = null;
        for (Class<?> screen : new Class<?>[]{LoginMainActivity.class, SplashPageActivity.class}) {
            Field dialog = screen.getDeclaredField("mProgressDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
        }
        Utils.mProgressLteDialog = null;
        Utils.mProgressLteDialog2 = null;
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Runs the main looper until the condition holds: replies arrive on another thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the app starts. */
    protected Intent nextActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected ArrayList<DoorDBHelper.DBItem> doorTable() {
        return new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1).selectDoor();
    }
}
