/*
 * Shows a reason-for-stopping screen with AutoLoginActivity's layout logic and two buttons. Both
 * buttons close the screen, and only btnBluetooth first asks the system to turn Bluetooth on.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Tells that Bluetooth is off ("data" and "state" of the intent) and asks to switch it on.
 */
public class AutoLoginBluetoothActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.auto_login_bluetooth_activity_main);
        // This layout must hold TextViews with the ids tvtitle and tvmsg, because showMessage
        // looks them up by those ids.
        AutoLoginActivity.showMessage(this);
        findViewById(R.id.btnBluetooth).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBluetooth) {
            // ACTION_REQUEST_ENABLE lets the system ask the user to switch Bluetooth on, so the
            // app does not switch it itself.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        // This runs for either button, so the screen closes even after the Bluetooth request has
        // been started.
        finish();
    }
}
