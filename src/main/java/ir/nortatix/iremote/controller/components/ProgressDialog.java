package ir.nortatix.iremote.controller.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Process-wide singleton holding at most one modal progress spinner. While it shows, the screen's
 * root layout passed to showDialog is dimmed; dismissDialog closes the spinner and restores it.
 */
public class ProgressDialog {
    private static ProgressDialog ourInstance = new ProgressDialog();
    private Dialog dialog;
    private LinearLayout linearLayout;

    public static ProgressDialog getInstance() {
        return ourInstance;
    }

    private ProgressDialog() {
    }

    /**
     * A spinner still open, on this screen or another, is closed first, so only one is ever shown.
     */
    public void showDialog(Activity activity, LinearLayout linearLayout) {
        dismissDialog();
        this.linearLayout = linearLayout;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (linearLayout != null)
            linearLayout.setAlpha(0.5f);
        dialog.show();
    }

    public void dismissDialog() {
        if (linearLayout != null) {
            linearLayout.setAlpha(1f);
            linearLayout = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
