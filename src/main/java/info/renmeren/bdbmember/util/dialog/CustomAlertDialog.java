package info.renmeren.bdbmember.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import info.renmeren.bdbmember.R;

/**
 * Message dialog with a positive and an optional negative button, built like an AlertDialog.
 * It cannot be cancelled with back or an outside touch, so one of its buttons always answers it
 * (the offline Retry / Exit dialogs rely on that). Each button dismisses the dialog, then runs
 * its listener.
 */
public class CustomAlertDialog {

    /**
     * Callbacks of the dialog buttons.
     */
    public interface CustomDialogInterface {

        interface OnClickListener {
            void onClick();
        }
    }

    public static class Builder {

        private Context mContext;
        private String mMessage = "";
        private String mPositiveText;
        private String mNegativeText;
        private CustomDialogInterface.OnClickListener mPositiveListener;
        private CustomDialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, CustomDialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getString(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, CustomDialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds and shows the dialog and returns it, so callers can check isShowing() and
         * dismiss it later.
         */
        public Dialog show() {
            final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvMessage = dialogView.findViewById(R.id.dialog_message_tv_message);
            Button btnPositive = dialogView.findViewById(R.id.dialog_message_btn_positive);
            Button btnNegative = dialogView.findViewById(R.id.dialog_message_btn_negative);

            tvMessage.setText(mMessage);
            if (mPositiveText != null) {
                btnPositive.setText(mPositiveText);
            }
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick();
                    }
                }
            });

            if (mNegativeText != null) {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(mNegativeText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (mNegativeListener != null) {
                            mNegativeListener.onClick();
                        }
                    }
                });
            }

            // A screen that is already closing cannot show a window any more.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return dialog;
            }
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
