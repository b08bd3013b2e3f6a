/*
 * Shows a single WebView inside a SwipeRefreshLayout with JavaScript and DOM storage turned on. A
 * pull reloads the current page, and the spinner stops whenever a page finishes loading. As the
 * host's back listener, it walks back through the WebView history before finishing the activity.
 */
package com.android.tlkj.longquan.ui.module.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;

/**
 * A web page of the "url" argument (or the HTML text of "data"); pull to reload unless "isRf" is false. Back goes back in the
 * page's history, then closes the screen.
 */
public class DefaultWebViewFragment extends BaseFragment implements DefaultWebViewActivity.OnBackClickListener {
    protected WebView mWebView;
    private SwipeRefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_webview, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the spinner that a pull started; it also runs after the first load and
                // after every link that is followed.
                mRefreshLayout.setRefreshing(false);
            }
        });
        // Missing arguments are replaced by an empty Bundle, so pull-to-refresh defaults to on and
        // url reads as null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mRefreshLayout.setEnabled(args.getBoolean("isRf", true));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        // data takes priority when both are given; with a null base URL the page's origin defaults
        // to about:blank, so relative links in the HTML have no site to resolve against.
        if (args.getString("data") != null) {
            mWebView.loadDataWithBaseURL(null, args.getString("data"), "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(args.getString("url"));
        }
        return view;
    }

    @Override
    public void onBackClick() {
        // mWebView is assigned in onCreateView, so this handler depends on the fragment's view
        // having been created.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
