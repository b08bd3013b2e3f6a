/*
 * Drives the overlay-permission flow for VideoPlayActivity. If the permission is missing, it shows
 * the rationale or opens the system overlay settings for this package under request code 13. When
 * that screen returns, onActivityResult calls systemDialog only if the permission is now held. The
 * rationale's PermissionRequest reopens the same settings screen; cancel does nothing.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class VideoPlayActivityPermissionsDispatcher {
  /**
   * Must match the code tested in onActivityResult, or the return from settings is ignored.
   */
  private static final int REQUEST_SYSTEMDIALOG = 13;

  private static final String[] PERMISSION_SYSTEMDIALOG = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};

  private VideoPlayActivityPermissionsDispatcher() {
  }

  static void systemDialogWithPermissionCheck(VideoPlayActivity target) {
    // The flow starts only when both the runtime-permission check and canDrawOverlays report no
    // permission; either one passing goes straight to systemDialog.
    if (!PermissionUtils.hasSelfPermissions(target, PERMISSION_SYSTEMDIALOG)&&!Settings.canDrawOverlays(target)) {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SYSTEMDIALOG)) {
        target.showWhy(new VideoPlayActivitySystemDialogPermissionRequest(target));
      } else {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + target.getPackageName()));
        target.startActivityForResult(intent, REQUEST_SYSTEMDIALOG);
      }
    } else {
      target.systemDialog();
    }
  }

  static void onActivityResult(VideoPlayActivity target, int requestCode) {
    if (requestCode == REQUEST_SYSTEMDIALOG) {
      if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SYSTEMDIALOG)||Settings.canDrawOverlays(target)) {
        target.systemDialog();
      }
    }
  }

  /**
   * Holds the activity weakly so a pending rationale does not keep it alive; proceed does nothing
   * once the activity has been collected.
   */
  private static final class VideoPlayActivitySystemDialogPermissionRequest implements PermissionRequest {
    private final WeakReference<VideoPlayActivity> weakTarget;

    private VideoPlayActivitySystemDialogPermissionRequest(VideoPlayActivity target) {
      this.weakTarget = new WeakReference<VideoPlayActivity>(target);
    }

    @Override
    public void proceed() {
      VideoPlayActivity target = weakTarget.get();
      if (target == null) return;
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
          Uri.parse("package:" + target.getPackageName()));
      target.startActivityForResult(intent, REQUEST_SYSTEMDIALOG);
    }

    @Override
    public void cancel() {
    }
  }
}
