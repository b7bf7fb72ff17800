package galvitra.app.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

/**
 * Shows request errors as a dialog on the activity that started the request.
 */
public class RequestSession {
    private final Activity activity;
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;

    public RequestSession(Activity activity) {
        this.activity = activity;
    }

    /**
     * Message = the string resource named stringResName followed by the detail. Always posted to
     * the main looper, so it can be called from any thread.
     */
    public void showError(final String stringResName, final String detail) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing())
                    return;
                int id = activity.getResources().getIdentifier(stringResName, "string", activity.getPackageName());
                String message = (id != 0 ? activity.getString(id) : stringResName) + (detail != null ? detail : "");
                dialog = new AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).create();
                if (dismissListener != null)
                    dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        });
    }

    /**
     * Applies to the dialog already shown and is kept for the next ones.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dialog != null)
            dialog.setOnDismissListener(listener);
    }
}
