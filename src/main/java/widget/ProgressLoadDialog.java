/*
 * Shows a BBProgressDialog with a title. setShowMessage stores the message and sets the title, and
 * the no-argument showProgress later shows the stored message, so it must come after
 * setShowMessage.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The progress dialog with a title.
 */
public class ProgressLoadDialog extends BBProgressDialog {
    private String message;

    public ProgressLoadDialog(Context context, Handler handler, Activity activity) {
        super(activity, handler);
    }

    public void setShowMessage(String message, String title) {
        this.message = message;
        setTitle(title);
    }

    public void showProgress() {
        showProgress(message);
    }
}
