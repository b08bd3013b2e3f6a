/*
 * Gates the fragment's photo-picking dialog behind camera and storage permissions, using
 * PermissionsDispatcher's helpers. pickPhotoDialogWithPermissionCheck takes one of three paths: it
 * opens the dialog at once, asks the fragment to explain through showWhy with a request object, or
 * asks the system directly. The fragment must forward its permission result to
 * onRequestPermissionsResult, which recognises it by the shared request code.
 */
package com.android.tlkj.longquan.ui.module.minepage.info;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserProfileFragmentPermissionsDispatcher {
  private static final int REQUEST_PICKPHOTODIALOG = 12;

  private static final String[] PERMISSION_PICKPHOTODIALOG = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private UserProfileFragmentPermissionsDispatcher() {
  }

  static void pickPhotoDialogWithPermissionCheck(UserProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKPHOTODIALOG)) {
      target.pickPhotoDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
        target.showWhy(new UserProfileFragmentPickPhotoDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
      }
    }
  }

  static void onRequestPermissionsResult(UserProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKPHOTODIALOG:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pickPhotoDialog();
        } else {
          // After a denial, having no rationale to show means the user chose not to be asked
          // again, so notAsk runs; otherwise denied runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
            target.notAsk();
          } else {
            target.denied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class UserProfileFragmentPickPhotoDialogPermissionRequest implements PermissionRequest {
    /**
     * The fragment is held weakly so a pending rationale prompt does not keep it alive. Both
     * callbacks do nothing once it is gone.
     */
    private final WeakReference<UserProfileFragment> weakTarget;

    private UserProfileFragmentPickPhotoDialogPermissionRequest(UserProfileFragment target) {
      this.weakTarget = new WeakReference<UserProfileFragment>(target);
    }

    @Override
    public void proceed() {
      UserProfileFragment target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
    }

    @Override
    public void cancel() {
      UserProfileFragment target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.denied();
    }
  }
}
