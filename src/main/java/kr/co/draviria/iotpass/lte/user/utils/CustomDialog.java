/*
 * Shows a message in a borderless, untitled dialog built from the custom_dialog layout, using the
 * Context given at construction for every new dialog.
 */
package kr.co.draviria.iotpass.lte.user.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.draviria.iotpass.lte.user.R;

/**
 * Keeps only the latest dialog in dlg. Calling callFunction again replaces the reference, and
 * callFunctionClose then dismisses only the newest one; each dialog's OK closes that dialog.
 */
public class CustomDialog {

    private Context context;
    /**
     * Package-visible, and null until the first callFunction.
     */
    Dialog dlg;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public void callFunction(String mainLabel) {
        dlg = new Dialog(context);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, because Android rejects window
        // feature requests once content has been added.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dialog);
        ((TextView) dlg.findViewById(R.id.tvmsg)).setText(mainLabel);

        Logger.d("dlg = " + dlg);

        dlg.show();

        Button okButton = dlg.findViewById(R.id.btn_dialog);
        // Capturing the dialog in a final local keeps this button tied to its own dialog after a
        // later call reassigns dlg.
        final Dialog shown = dlg;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }

        });
    }

    public void callFunctionClose() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

}
