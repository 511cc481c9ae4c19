package info.renmeren.bdbmember.util.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;

/**
 * One shared, non-cancellable loading dialog for the whole app. Showing it again replaces the one
 * on screen; dismissing when nothing is shown does nothing.
 */
public class ProgressDialog {

    private static Dialog mDialog;

    private ProgressDialog() {
    }

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        try {
            Dialog dialog = new Dialog(context, R.style.dialogTheme);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
            TextView tvMessage = dialogView.findViewById(R.id.dialog_progress_tv_message);
            if (message != null) {
                tvMessage.setText(message);
            }
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mDialog = dialog;
        } catch (RuntimeException e) {
            // e.g. the window token of a closed screen
            e.printStackTrace();
            mDialog = null;
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (RuntimeException e) {
            // the screen that owned the dialog is already gone
            e.printStackTrace();
        }
        mDialog = null;
    }

    public static boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
