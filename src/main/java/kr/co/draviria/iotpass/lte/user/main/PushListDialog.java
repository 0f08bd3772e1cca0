/*
 * A title-less dialog that shows a caller-given title and a caller-given
 * MainActivity.ListViewAdapter in its ListView. The close button dismisses it.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Lists the notice history that MainActivity filled into its adapter (date and text per row).
 */
public class PushListDialog extends Dialog implements View.OnClickListener {
    private final String mTitle;
    /**
     * The adapter is held by reference and not copied, so the rows show whatever the adapter holds
     * when the list draws.
     */
    private final MainActivity.ListViewAdapter mAdapter;

    /**
     * The title and adapter are only stored here, because the views do not exist until onCreate.
     */
    public PushListDialog(Activity activity, String title, MainActivity.ListViewAdapter adapter) {
        super(activity);
        mTitle = title;
        mAdapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pushlistdialog);
        ((TextView) findViewById(R.id.tvtitle)).setText(mTitle);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing only dismisses the dialog, and the adapter stays with MainActivity.
        dismiss();
    }
}
