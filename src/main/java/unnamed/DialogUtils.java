/*
 * Builds and shows modal Holo light dialogs: a non-cancelable progress spinner, and a confirm
 * dialog that the one-button alert also uses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // The caller gets the dialog back and owns it, so it must dismiss it, since nothing here
        // ever closes it.
        ProgressDialog progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        // Back and outside taps do nothing, so the dialog stays up until code dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public static void showAlertDialog(Context context, String title, String message,
                                  String positive, DialogInterface.OnClickListener positiveListener) {
        // Passing a null negative label makes the empty-text check skip the second button, which
        // leaves one button.
        showConfirmDialog(context, title, message, positive, null,
                positiveListener, null);
    }

    public static void showConfirmDialog(Context context,
                                              String title,
                                              String message,
                                              String positive, String negative,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        // Null or empty strings skip their setter, so the dialog shows no title, message or button
        // for them.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A non-cancelable dialog closes only through its buttons, so leaving out both labels
        // makes it impossible for the user to close.
        builder.setCancelable(false);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
