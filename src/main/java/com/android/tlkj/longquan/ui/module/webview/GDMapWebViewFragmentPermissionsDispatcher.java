/*
 * Runs location setup on GDMapWebViewFragment only once five location and network permissions are
 * held. initLocationWithPermissionCheck does one of three things: it calls initLocation directly,
 * it gives the fragment a rationale request through showWhy, or it asks the system with request
 * code 0. The fragment's permission result must then be passed to onRequestPermissionsResult,
 * which calls initLocation, notAsk or denied.
 */
package com.android.tlkj.longquan.ui.module.webview;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GDMapWebViewFragmentPermissionsDispatcher {
    private static final int REQUEST_INITLOCATION = 0;
    private static final String[] PERMISSION_INITLOCATION = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE"};

    private GDMapWebViewFragmentPermissionsDispatcher() {
    }

    static void initLocationWithPermissionCheck(GDMapWebViewFragment gdMapWebViewFragment) {
        // All five permissions must already be granted for setup to run without asking.
        if(PermissionUtils.hasSelfPermissions(gdMapWebViewFragment.getActivity(), PERMISSION_INITLOCATION)) {
            gdMapWebViewFragment.initLocation();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(gdMapWebViewFragment, PERMISSION_INITLOCATION)) {
            gdMapWebViewFragment.showWhy(new GDMapWebViewFragmentInitLocationPermissionRequest(gdMapWebViewFragment));
        } else {
            gdMapWebViewFragment.requestPermissions(PERMISSION_INITLOCATION, REQUEST_INITLOCATION);
        }

    }

    static void onRequestPermissionsResult(GDMapWebViewFragment gdMapWebViewFragment, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_INITLOCATION:
                // verifyPermissions requires every entry in grantResults to be granted, so a
                // single refusal fails the whole set.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    gdMapWebViewFragment.initLocation();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(gdMapWebViewFragment, PERMISSION_INITLOCATION)) {
                    gdMapWebViewFragment.notAsk();
                } else {
                    gdMapWebViewFragment.denied();
                }
            default:
        }
    }

    private static final class GDMapWebViewFragmentInitLocationPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale prompt does not keep the fragment alive. Once the
         * fragment is collected, proceed and cancel do nothing.
         */
        private final WeakReference<GDMapWebViewFragment> weakTarget;

        private GDMapWebViewFragmentInitLocationPermissionRequest(GDMapWebViewFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            GDMapWebViewFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.requestPermissions(GDMapWebViewFragmentPermissionsDispatcher.PERMISSION_INITLOCATION, REQUEST_INITLOCATION);
        }

        @Override
        public void cancel() {
            GDMapWebViewFragment target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.denied();
        }
    }
}
