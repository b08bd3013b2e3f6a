/*
 * Puts three HomeActivity actions (update, QR scan and store) behind runtime permission groups.
 * Each WithPermissionCheck method runs its action at once when every permission of its group is
 * held. Otherwise it hands a HomeActivityPermissionRequest to the activity's rationale method, or
 * asks the system directly. The system's answer is acted on only when passed to
 * onRequestPermissionsResult with the same request code, which routes it to the grant,
 * never-ask-again or denied callback. Codes 0 to 2 tie each permission array to its callbacks in
 * every one of these places.
 */
package com.android.tlkj.longquan.ui.module.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {

  /**
   * Request codes are also the switch keys in onRequestPermissionsResult and cancel, so each must
   * stay distinct and stay paired with its permission array.
   */
  private static final int REQUEST_GOUPDATE = 0;

  private static final String[] PERMISSION_GOUPDATE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_SCANQRCODE = 1;

  private static final String[] PERMISSION_SCANQRCODE = new String[]{"android.permission.CAMERA", "android.permission.VIBRATE"};

  private static final int REQUEST_GOSTORE = 2;

  private static final String[] PERMISSION_GOSTORE = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE"};

  private HomeActivityPermissionsDispatcher() {
  }

  static void goUpdateWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOUPDATE)) {
      target.goUpdate();
    } else {
      // The rationale flag is true after an earlier denial without "don't ask again"; the wrapped
      // request lets the activity's dialog later resume or cancel this same request.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
        target.showWhyStorage(new HomeActivityPermissionRequest(target, PERMISSION_GOUPDATE, REQUEST_GOUPDATE));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
      }
    }
  }

  static void scanQRCodeWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANQRCODE)) {
      target.scanQRCode();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQRCODE)) {
        target.showWhy(new HomeActivityPermissionRequest(target, PERMISSION_SCANQRCODE, REQUEST_SCANQRCODE));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SCANQRCODE, REQUEST_SCANQRCODE);
      }
    }
  }

  static void goStoreWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOSTORE)) {
      target.goStore();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSTORE)) {
        target.showWhyLocation(new HomeActivityPermissionRequest(target, PERMISSION_GOSTORE, REQUEST_GOSTORE));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GOSTORE, REQUEST_GOSTORE);
      }
    }
  }

  /**
   * Maps a request code back to its action: when every permission is granted the action runs, and
   * unknown codes are ignored.
   */
  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GOUPDATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.goUpdate();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
          target.notAskStorage();
        } else {
          target.deniedStorage();
        }
        break;
      case REQUEST_SCANQRCODE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.scanQRCode();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQRCODE)) {
          target.notAsk();
        } else {
          target.denied();
        }
        break;
      case REQUEST_GOSTORE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.goStore();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSTORE)) {
          target.notAskLocation();
        } else {
          target.deniedLocation();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Handed to the activity's rationale methods so their dialog can go on with the pending request
   * or cancel it.
   */
  private static final class HomeActivityPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending dialog from holding a finished activity in memory; both
     * methods do nothing once the activity is gone.
     */
    private final WeakReference<HomeActivity> weakTarget;

    private final String[] permissions;

    private final int requestCode;

    private HomeActivityPermissionRequest(HomeActivity target, String[] permissions, int requestCode) {
      this.weakTarget = new WeakReference<>(target);
      this.permissions = permissions;
      this.requestCode = requestCode;
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, permissions, requestCode);
    }

    @Override
    public void cancel() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      // Picks the denied callback by request code: 0 calls deniedStorage, 1 calls denied, and any
      // other code falls through to deniedLocation.
      if (requestCode == REQUEST_GOUPDATE) {
        target.deniedStorage();
      } else if (requestCode == REQUEST_SCANQRCODE) {
        target.denied();
      } else {
        target.deniedLocation();
      }
    }
  }
}
