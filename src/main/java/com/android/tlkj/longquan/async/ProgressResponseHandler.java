/*
 * Adds a loading dialog to HandyResponseHandler. loopj calls onStart before the request, which
 * creates the dialog, and onFinish after success or failure, which dismisses it. A failure also
 * shows a toast instead of the inherited no-op.
 */
package com.android.tlkj.longquan.async;

import android.app.Dialog;
import android.content.Context;

import com.android.tlkj.longquan.util.LoadingDialogUtils;
import com.android.tlkj.longquan.util.ToastUtil;

/**
 * A HandyResponseHandler that shows a loading dialog while the request runs and tells the user
 * when it fails.
 */
public abstract class ProgressResponseHandler extends HandyResponseHandler {
    private final Context mContext;
    private final String mMessage;
    private Dialog mDialog;

    public ProgressResponseHandler(Context context) {
        this(context, "加载中...");
    }

    public ProgressResponseHandler(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    @Override
    public void onStart() {
        mDialog = LoadingDialogUtils.createLoadingDialog(mContext, mMessage);
    }

    @Override
    public void onFinish() {
        // The null check covers an onFinish with no dialog from onStart, and isShowing skips a
        // dialog the user has already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResponseFailure(String responseString) {
        ToastUtil.show(mContext, "网络连接失败，请稍后重试");
    }
}
