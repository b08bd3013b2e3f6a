/*
 * Runs the photo picker in LSServiceFragment only once the camera and both storage permissions are
 * granted. pickPhotoDialogWithPermissionCheck takes one of three paths: it calls pickPhotoDialog
 * at once, shows the fragment's rationale through a PermissionRequest, or asks the system under
 * request code 8. The fragment must forward its permission results to onRequestPermissionsResult
 * for the request path to finish.
 */
package com.android.tlkj.longquan.ui.module.housekeeper;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LSServiceFragmentPermissionsDispatcher {

  private static final int REQUEST_PICKPHOTODIALOG = 8;

  private static final String[] PERMISSION_PICKPHOTODIALOG =
      new String[] {
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
      };

  private LSServiceFragmentPermissionsDispatcher() {
  }

  static void pickPhotoDialogWithPermissionCheck(LSServiceFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKPHOTODIALOG)) {
      target.pickPhotoDialog();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
      target.showWhy(new LSServiceFragmentPickPhotoDialogPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
    }
  }

  static void onRequestPermissionsResult(LSServiceFragment target, int requestCode, int[] grantResults) {
    if (requestCode == REQUEST_PICKPHOTODIALOG) {
      // All three grants are required. After a refusal, if no rationale would be shown any more,
      // the user has blocked future prompts and notAsk is called; otherwise denied is called.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.pickPhotoDialog();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
          target.notAsk();
        } else {
          target.denied();
        }
      }
    }
  }

  private static final class LSServiceFragmentPickPhotoDialogPermissionRequest implements PermissionRequest {

    /**
     * Held weakly so a rationale left open does not keep the fragment alive. Once the fragment is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<LSServiceFragment> weakTarget;

    private LSServiceFragmentPickPhotoDialogPermissionRequest(LSServiceFragment target) {
      this.weakTarget = new WeakReference<LSServiceFragment>(target);
    }

    @Override
    public void proceed() {
      LSServiceFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
    }

    @Override
    public void cancel() {
      LSServiceFragment target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
