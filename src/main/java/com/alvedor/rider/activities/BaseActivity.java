/*
 * Subclasses wrap a request in showProgress and hideProgress, which share the one dialog field.
 */
package com.alvedor.rider.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens below the home screen. It holds one progress dialog, built on first use and
 * then reused.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog dialog;

    protected void hideProgress() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void showProgress(Context context, String message) {
        // The dialog keeps the context of the first call, and later calls only change its message.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cannot dismiss it, so only hideProgress closes it.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }
}
