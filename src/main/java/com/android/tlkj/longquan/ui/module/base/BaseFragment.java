/*
 * Fragment counterpart of BaseActivity. It opens screens with optional extras and starts requests
 * through AsyncHttpHelper, using the host activity as context and keeping the returned dialog in
 * loadingDialog.
 */
package com.android.tlkj.longquan.ui.module.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.koushikdutta.async.future.FutureCallback;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    /** Shown by startRequestTask; its callback dismisses it. */
    public Dialog loadingDialog;

    public void goToWithData(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void goToWithDataForResult(Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        Dialog dialog = AsyncHttpHelper.startRequestTask(getActivity(), url, map, callback);
        // Only a non-null dialog replaces loadingDialog; otherwise the earlier reference stays.
        if (dialog != null) {
            loadingDialog = dialog;
        }
    }
}
