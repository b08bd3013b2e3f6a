package widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * A progress dialog whose message gets moving dots: the owner's handler calls handlerText()
 * while the dialog shows.
 */
public class BBProgressDialog extends ProgressDialog {
    private final Handler handler;
    private String text;
    private int dots;

    public BBProgressDialog(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
        setCancelable(false);
    }

    public void showProgress(String text) {
        this.text = text;
        dots = 0;
        setMessage(text);
        show();
        handler.sendEmptyMessage(1);
    }

    public void handlerText() {
        dots = (dots + 1) % 4;
        setMessage(text + "...".substring(0, dots));
    }

    public void dismissProgress() {
        handler.removeMessages(1);
        dismiss();
    }
}
