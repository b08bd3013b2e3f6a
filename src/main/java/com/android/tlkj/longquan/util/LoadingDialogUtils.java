package com.android.tlkj.longquan.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialogUtils {

    /** Shows a loading dialog with the message; the caller dismisses it. */
    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
