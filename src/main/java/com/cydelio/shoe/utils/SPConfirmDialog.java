/*
 * Builds a platform AlertDialog subclass. The Builder collects a title, a message and up to two
 * button labels with their listeners, and create() copies them onto a new dialog in one pass.
 * Nothing appears until the caller shows the returned dialog. The private constructor makes
 * Builder.create the only way to get an instance.
 */
package com.cydelio.shoe.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Confirm dialog with a title, a message and OK / cancel buttons, made through its Builder. Each
 * button calls its listener with this dialog and then closes it.
 */
public class SPConfirmDialog extends AlertDialog {

    /**
     * Told which action the user confirmed; actionType is the value the dialog was shown with.
     */
    public interface ConfirmDialogListener {
        void clickOk(int actionType);
    }

    private SPConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Fields stay null until their setter is called, and create() treats null as leave out;
         * calling a setter again replaces the earlier value.
         */
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public SPConfirmDialog create() {
            SPConfirmDialog dialog = new SPConfirmDialog(context);
            // TextUtils.isEmpty catches both null and "", so a missing title leaves the dialog
            // without a title.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            // The message is passed through without a check, so a null message is handed to
            // AlertDialog as is.
            dialog.setMessage(message);
            // Only the label is checked, not the listener, so a label with a null listener still
            // adds the button; a null label leaves the button out.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
