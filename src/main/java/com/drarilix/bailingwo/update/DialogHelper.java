/*
 * Shows a standard two-button confirm dialog; the second overload turns string resource ids into
 * text and calls the first.
 */
package com.drarilix.bailingwo.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 升级等场景用到的确认对话框
 */
public class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows a two-button dialog at once. A null listener makes its button just close the dialog.
     */
    public static void Confirm(Context context, CharSequence title, CharSequence message,
                               CharSequence okText, DialogInterface.OnClickListener okListener,
                               CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
        // The dialog isn't returned, so callers can't dismiss it themselves; a button tap runs its
        // listener and the dialog closes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }

    /**
     * Same as above, with string resource ids.
     */
    public static void Confirm(Context context, int title, int message,
                               int okText, DialogInterface.OnClickListener okListener,
                               int cancelText, DialogInterface.OnClickListener cancelListener) {
        // getText keeps any styling in the string resources; an unknown id throws
        // Resources.NotFoundException.
        Confirm(context, context.getText(title), context.getText(message),
                context.getText(okText), okListener, context.getText(cancelText), cancelListener);
    }
}
