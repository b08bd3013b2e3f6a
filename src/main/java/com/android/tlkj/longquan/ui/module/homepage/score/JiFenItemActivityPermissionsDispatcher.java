/*
 * Runs JiFenItemActivity's two permission-guarded actions, placing a call and starting location,
 * through Android runtime permission checks. Each WithPermissionCheck method runs the action
 * straight away when every listed permission is held, shows the activity's rationale dialog with a
 * request object when the system asks for one, or else asks the system directly. The system's
 * answer is routed back by request code in onRequestPermissionsResult to the action, the never-ask
 * handler or the denial handler. The request objects hold the activity weakly and do nothing once
 * it has been collected.
 */
package com.android.tlkj.longquan.ui.module.homepage.score;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class JiFenItemActivityPermissionsDispatcher {
  /**
   * Request codes tell the two flows apart in onRequestPermissionsResult, so they must differ.
   */
  private static final int REQUEST_CALLPHONE = 6;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_INITLOCATION = 7;

  /**
   * Must match the list on initLocation's annotation; location starts only when all five are
   * granted.
   */
  private static final String[] PERMISSION_INITLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE"};

  private JiFenItemActivityPermissionsDispatcher() {
  }

  static void initLocationWithPermissionCheck(JiFenItemActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITLOCATION)) {
      target.initLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITLOCATION)) {
        // The rationale dialog decides when to continue; its button calls proceed on this request
        // object.
        target.showWhyLocation(new JiFenItemActivityInitLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_INITLOCATION, REQUEST_INITLOCATION);
      }
    }
  }

  static void callPhoneWithPermissionCheck(JiFenItemActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
        target.showWhy(new JiFenItemActivityCallPhonePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
      }
    }
  }

  static void onRequestPermissionsResult(JiFenItemActivity target, int requestCode,
      int[] grantResults) {
    // Codes other than these two belong to other requests and are ignored.
    switch (requestCode) {
      case REQUEST_CALLPHONE:
      // verifyPermissions succeeds only when every grant result is granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.callPhone();
      } else {
        // After a refusal, no rationale flag means the user chose not to be asked again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
          target.notAsk();
        } else {
          target.denied();
        }
      }
      break;
      case REQUEST_INITLOCATION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initLocation();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITLOCATION)) {
          target.notAskLocation();
        } else {
          target.deniedLocation();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Lets the rationale dialog resume or abandon the call-permission request; proceed asks the
   * system, cancel reports a denial.
   */
  private static final class JiFenItemActivityCallPhonePermissionRequest implements PermissionRequest {
    private final WeakReference<JiFenItemActivity> weakTarget;

    private JiFenItemActivityCallPhonePermissionRequest(JiFenItemActivity target) {
      this.weakTarget = new WeakReference<JiFenItemActivity>(target);
    }

    @Override
    public void proceed() {
      JiFenItemActivity target = weakTarget.get();
      // The activity may already be collected when the dialog button fires, in which case nothing
      // happens.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
      JiFenItemActivity target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }

  /**
   * Same pattern for the five location permissions, with cancel reporting the location denial.
   */
  private static final class JiFenItemActivityInitLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<JiFenItemActivity> weakTarget;

    private JiFenItemActivityInitLocationPermissionRequest(JiFenItemActivity target) {
      this.weakTarget = new WeakReference<JiFenItemActivity>(target);
    }

    @Override
    public void proceed() {
      JiFenItemActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_INITLOCATION, REQUEST_INITLOCATION);
    }

    @Override
    public void cancel() {
      JiFenItemActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedLocation();
    }
  }
}
