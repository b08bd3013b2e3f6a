/*
 * Runs the storage permission check before SettingFragment.goUpdate. goUpdateWithPermissionCheck
 * either calls goUpdate at once, or shows the fragment's rationale dialog with a request object,
 * or asks the system directly with code 11. The fragment must forward onRequestPermissionsResult
 * here, where a full grant starts the update and a denial goes to notAskStorage or deniedStorage.
 */
package com.android.tlkj.longquan.ui.module.minepage;

import android.Manifest;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SettingFragmentPermissionsDispatcher {


  /**
   * The request code matched in onRequestPermissionsResult; results with other codes are ignored.
   */
  private static final int REQUEST_GOUPDATE = 11;

  private static final String[] PERMISSION_GOUPDATE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};


  private SettingFragmentPermissionsDispatcher() {
  }

  static void goUpdateWithPermissionCheck(@NonNull SettingFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GOUPDATE)) {
      target.goUpdate();
    } else {

      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
        target.showWhyStorage(new SettingFragmentGoUpdatePermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
      }
    }
  }


  static void onRequestPermissionsResult(@NonNull SettingFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GOUPDATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.goUpdate();
        } else {
          // After a denial, no rationale means the user chose never to be asked again, so the
          // permanent-denial dialog is shown.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
            target.notAskStorage();
          } else {
            target.deniedStorage();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class SettingFragmentGoUpdatePermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale dialog does not keep the fragment alive. proceed
     * and cancel do nothing once the fragment has been collected.
     */
    private final WeakReference<SettingFragment> weakTarget;

    private SettingFragmentGoUpdatePermissionRequest(SettingFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      SettingFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
    }

    @Override
    public void cancel() {
      SettingFragment target = weakTarget.get();
      if (target == null) return;
      target.deniedStorage();
    }
  }
}
