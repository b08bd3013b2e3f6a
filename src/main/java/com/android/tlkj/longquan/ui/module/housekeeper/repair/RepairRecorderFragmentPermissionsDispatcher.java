/*
 * Routes the fragment's record action through Android runtime permission checks for microphone and
 * external storage access. startRecordingWithPermissionCheck starts recording at once if all three
 * permissions are held. Otherwise it shows the rationale dialog through showWhy or requests the
 * permissions directly. Results come back through onRequestPermissionsResult with request code 10
 * and lead to startRecording, notAsk or denied.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RepairRecorderFragmentPermissionsDispatcher {
    /**
     * Only results carrying this code are handled; any other code falls through to the default
     * branch and is ignored.
     */
    private static final int REQUEST_STARTRECORDING = 10;

    private static final String[] PERMISSION_STARTRECORDING = new String[] {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private RepairRecorderFragmentPermissionsDispatcher() {
    }

    static void startRecordingWithPermissionCheck(RepairRecorderFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTRECORDING)) {
            target.startRecording();
        } else {
            // The rationale is shown first when the system reports the user has refused before;
            // the dialog's proceed then issues the same request.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDING)) {
                target.showWhy(new RepairRecorderFragmentPermissionsDispatcher.RepairRecorderFragmentStartRecordingPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
            }
        }
    }

    static void onRequestPermissionsResult(RepairRecorderFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_STARTRECORDING:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.startRecording();
            } else {
                // After a denial, a false rationale flag means the user chose not to be asked
                // again, so notAsk is used instead of denied.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDING)) {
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

    /**
     * Holds the fragment weakly so a pending rationale dialog does not keep a destroyed fragment
     * alive; proceed and cancel do nothing once it is collected.
     */
    private static final class RepairRecorderFragmentStartRecordingPermissionRequest implements PermissionRequest {
        private final WeakReference<RepairRecorderFragment> weakTarget;

        private RepairRecorderFragmentStartRecordingPermissionRequest(RepairRecorderFragment target) {
            this.weakTarget = new WeakReference<RepairRecorderFragment>(target);
        }

        public void proceed() {
            RepairRecorderFragment target = this.weakTarget.get();
            if(target != null) {
                target.requestPermissions(RepairRecorderFragmentPermissionsDispatcher.PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
            }

        }

        public void cancel() {
            RepairRecorderFragment target = this.weakTarget.get();
            if(target != null) {
                target.denied();
            }

        }
    }
}
