package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Tells why the automatic log in stopped ("data" and "state" of the intent) and offers the log in
 * by ID and password instead.
 */
public class AutoLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.auto_login_activity_main);
        showMessage(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /** Puts the intent's "data" and "state" texts into the screen's title and message. */
    static void showMessage(Activity activity) {
        ((TextView) activity.findViewById(R.id.tvtitle)).setText(activity.getIntent().getStringExtra("data"));
        ((TextView) activity.findViewById(R.id.tvmsg)).setText(activity.getIntent().getStringExtra("state"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            startActivity(new Intent(this, LoginMainActivity.class));
        }
        finish();
    }
}
