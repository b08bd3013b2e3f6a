/*
 * Gates LoginActivity.login behind READ_PHONE_STATE. loginWithPermissionCheck calls login at once
 * when the permission is held; otherwise it keeps the credentials in a static pending request and
 * either shows the activity's rationale dialog or asks the system directly.
 * onRequestPermissionsResult then grants the pending request, or routes a refusal to notAsk or
 * denied, and clears the pending request either way.
 */
package com.android.tlkj.longquan.ui.module.login;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {

  /**
   * Request code matched in onRequestPermissionsResult to tell this request from any other.
   */
  private static final int REQUEST_LOGIN = 9;

  private static final String[] PERMISSION_LOGIN = new String[]{"android.permission.READ_PHONE_STATE"};

  /**
   * Holds at most one pending login: a new check overwrites it, and it is set to null once a
   * result for REQUEST_LOGIN arrives.
   */
  private static GrantableRequest PENDING_LOGIN;

  private LoginActivityPermissionsDispatcher() {  }

  static void loginWithPermissionCheck(LoginActivity target, String uid, String pwd) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOGIN)) {
      target.login(uid, pwd);
    } else {
      PENDING_LOGIN = new LoginActivityLoginPermissionRequest(target, uid, pwd);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOGIN)) {
        target.showWhy(PENDING_LOGIN);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LOGIN, REQUEST_LOGIN);
      }
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOGIN:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_LOGIN != null) {
            PENDING_LOGIN.grant();
          }
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOGIN)) {
            target.notAsk();
          } else {
            target.denied();
          }
        }
        PENDING_LOGIN = null;
        break;
      default:
        break;
    }
  }

  private static final class LoginActivityLoginPermissionRequest implements GrantableRequest {

    /**
     * Weak reference so the static pending request does not keep a destroyed activity alive; each
     * callback returns quietly once it is gone.
     */
    private final WeakReference<LoginActivity> weakTarget;

    private final String uid;

    private final String pwd;

    private LoginActivityLoginPermissionRequest(LoginActivity target, String uid, String pwd) {
      this.weakTarget = new WeakReference<>(target);
      this.uid = uid;
      this.pwd = pwd;
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LOGIN, REQUEST_LOGIN);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }

    @Override
    public void grant() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.login(uid, pwd);
    }
  }
}
