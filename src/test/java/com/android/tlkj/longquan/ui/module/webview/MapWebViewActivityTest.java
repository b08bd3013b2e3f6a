/*
 * Checks that MapWebViewActivity loads nothing until the permissions it asks for at start are
 * granted, and that it then loads the url from its extras.
 */
package com.android.tlkj.longquan.ui.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MapWebViewActivityTest extends AppTest {

    @Test
    public void showsThePageOnceLocationIsGranted() {
        String url = "http://203.0.113.10:9906/map/Default.aspx";
        Intent intent = new Intent().putExtra("title", "社区地图").putExtra("url", url);
        MapWebViewActivity activity = Robolectric.buildActivity(MapWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting them to the shadow application as well means a later permission check by the
        // activity also passes, and not only the result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, so the results array lines up with the
        // names in the request.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
