/*
 * Shows a map page in a WebView whose loading depends on location permission. onCreateView only
 * sets up the WebView and asks GDMapWebViewFragmentPermissionsDispatcher to check the five
 * location and Wi-Fi permissions. Once they are held, initLocation turns on geolocation and loads
 * the "url" argument. The annotations tell the dispatcher which method to call for the granted,
 * rationale, denied and never-ask-again cases, and onRequestPermissionsResult passes the system's
 * answer on to it. After a refusal no page is loaded.
 */
package com.android.tlkj.longquan.ui.module.webview;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The map page of the "url" argument, which may ask for the device's location once the location
 * permissions are granted. Back goes back in the page's history, then closes the screen.
 */
@RuntimePermissions
public class GDMapWebViewFragment extends BaseFragment implements DefaultWebViewActivity.OnBackClickListener {
    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_webview, container, false);
        // Pull-to-refresh is turned off; this fragment sets no refresh listener on it.
        view.findViewById(R.id.refresh).setEnabled(false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        GDMapWebViewFragmentPermissionsDispatcher.initLocationWithPermissionCheck(this);
        return view;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Runs only with all five permissions held, and it is the one place the page is loaded, so the
     * map never shows without them.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void initLocation() {
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin; the false retain flag limits the grant to
                // the current page, so later pages prompt again.
                callback.invoke(origin, true, false);
            }
        });
        // getArguments() is used without a null check, so the fragment has to be created with
        // arguments that hold "url".
        mWebView.loadUrl(getArguments().getString("url"));
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity()).setMessage("需要提供此权限才可定位")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Proceeding asks the system for the permissions again; the dialog has no
                        // negative button, and dismissing it any other way neither proceeds nor
                        // cancels.
                        request.proceed();
                    }
                }).show();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void denied() {
        ToastUtil.show(getActivity(), "无此权限将导致无法定位");
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void notAsk() {
        // Reached when the system will no longer prompt, so the alert only explains why locating
        // is not possible.
        Utils.showAlert(getActivity(), "因您拒绝了提供位置权限，所以将无法定位");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets the dispatcher call initLocation, denied or notAsk by request
        // code; without this, a grant would never load the page.
        GDMapWebViewFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackClick() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
