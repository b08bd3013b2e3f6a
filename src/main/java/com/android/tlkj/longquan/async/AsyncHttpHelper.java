package com.android.tlkj.longquan.async;

import android.app.Dialog;
import android.content.Context;

import com.android.tlkj.longquan.util.LoadingDialogUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Util;

/**
 * The app's HTTP client. Relative paths go to the main server; absolute URLs are used as given.
 */
public class AsyncHttpHelper {
    public static final String BASE_URL = "http://203.0.113.10:9906/";

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            // the requests run at the same time: each keeps its connection in a context of its own
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        useSystemProxy(client).get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        useSystemProxy(client).post(getAbsoluteUrl(url), params, responseHandler);
    }

    /** A post whose url, when isAbsoluteUrl, is used as given (another server's). */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isAbsoluteUrl) {
        useSystemProxy(client).post(isAbsoluteUrl ? url : getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        useSystemProxy(client).post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Android's proxy setting (http.proxyHost/http.proxyPort), which loopj does not read by itself.
     */
    public static AsyncHttpClient useSystemProxy(AsyncHttpClient asyncHttpClient) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && port != null) {
            asyncHttpClient.setProxy(host, Integer.parseInt(port));
        }
        return asyncHttpClient;
    }

    /**
     * A form POST through Ion behind a loading dialog, which the callback dismisses. Offline it only
     * tells the user so, the callback is not called and no dialog is returned.
     */
    public static Dialog startRequestTask(Context context, String url, Map<String, String> map,
                                          FutureCallback<String> callback) {
        if (!Util.isNetworkConnected(context)) {
            ToastUtil.show(context, "请检查网络链接...");
            return null;
        }
        Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(context, "数据请求中...");
        Map<String, List<String>> body = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<>();
                list.add(entry.getValue());
                body.put(entry.getKey(), list);
            }
        }
        Ion.with(context)
                .load(url)
                .setTimeout(30000)
                .setBodyParameters(body)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
        return loadingDialog;
    }

    private static String getAbsoluteUrl(String url) {
        return url.startsWith("http") ? url : BASE_URL + url;
    }
}
