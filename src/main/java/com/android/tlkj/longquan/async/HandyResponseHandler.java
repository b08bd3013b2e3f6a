/*
 * Turns loopj's text callbacks into two simpler hooks. On success only the body goes to
 * onResponseString, which subclasses must implement. On failure the status and throwable are
 * logged first, then onResponseFailure is called, which does nothing unless overridden.
 */
package com.android.tlkj.longquan.async;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Hands the reply's text to onResponseString, and a failed request's text to onResponseFailure.
 */
public abstract class HandyResponseHandler extends TextHttpResponseHandler {
    private static final String TAG = "HandyResponseHandler";

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onResponseString(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e(TAG, "request failed: " + statusCode, throwable);
        onResponseFailure(responseString);
    }

    public abstract void onResponseString(String responseString);

    public void onResponseFailure(String responseString) {
    }
}
