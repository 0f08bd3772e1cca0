/*
 * Renders an HTML string resource in a WebView. The only button finishes the activity, which
 * returns to the screen that started it.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Shows the privacy policy; its button goes back to PermissonActivity, which then ticks its box.
 */
public class PersonalDataActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_personaldata);

        WebView webView = (WebView) findViewById(R.id.webview);
        // A null base URL and a null history URL render the string resource as plain inline HTML
        // in UTF-8, with nothing loaded from the network.
        webView.loadDataWithBaseURL(null, getString(R.string.personal_data), "text/html", "UTF-8", null);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishing is the only action, so the caller sees a normal return.
        finish();
    }
}
