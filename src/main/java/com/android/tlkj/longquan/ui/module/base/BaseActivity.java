/*
 * Base for the app's activities: it keeps the activity as mContext, opens other screens with an
 * optional Bundle of extras, and starts requests through AsyncHttpHelper. It remembers the
 * returned loading dialog in loadingDialog.
 */
package com.android.tlkj.longquan.ui.module.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.koushikdutta.async.future.FutureCallback;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    public Context mContext;
    /** Shown by startRequestTask; its callback dismisses it. */
    public Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so mContext is null in any code that runs before super.onCreate.
        mContext = this;
    }

    public void goToWithData(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle just starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void goToWithDataForResult(Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        Dialog dialog = AsyncHttpHelper.startRequestTask(this, url, map, callback);
        // Only a non-null dialog replaces loadingDialog, so a call that returns none leaves the
        // earlier reference in place.
        if (dialog != null) {
            loadingDialog = dialog;
        }
    }
}
