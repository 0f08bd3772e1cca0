/*
 * Shows the stop reason through AutoLoginActivity.showMessage and offers two buttons. Both buttons
 * close the screen, and only btnGps first opens the system's location source settings.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Tells that location (GPS) is off ("data" and "state" of the intent) and opens the location
 * settings.
 */
public class AutoLoginGpsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.auto_login_gps_activity_main);
        // The layout must contain tvtitle and tvmsg, the ids showMessage fills from the intent.
        AutoLoginActivity.showMessage(this);
        findViewById(R.id.btnGps).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGps) {
            // The system settings screen opens on top, and the user turns location on there.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        // This runs for either button, so this screen is gone when the user comes back from the
        // settings.
        finish();
    }
}
