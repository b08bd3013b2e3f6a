/*
 * Checks for a newer app version. An HTTP GET to the given URL is parsed into Answer, and its
 * UpdateInfo versionCode is compared with the installed one. A higher code opens a dialog whose
 * confirm button queues the apk download. Otherwise a toast says the app is current, but only when
 * the UpdateParam asks for that prompt.
 */
package com.android.tlkj.longquan.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;

/**
 * The app's update: asks the server for its newest version ({"updateInfo":{...}}) and, when it is
 * newer than the installed one, offers to download it through Android's DownloadManager.
 */
public class HandyUpdate {

    public static void update(Context context, String url) {
        // Uses an UpdateParam built with the builder's defaults for this context.
        update(context, url, new UpdateParam.Builder(context).build());
    }

    public static void update(final Context context, String url, final UpdateParam param) {
        AsyncHttpHelper.get(url, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                Answer answer = GsonUtils.fromJson(responseString, Answer.class);
                // A null parse result or a missing updateInfo ends the check with no dialog and no
                // toast.
                if (answer == null || answer.updateInfo == null) {
                    return;
                }
                final UpdateInfo info = answer.updateInfo;
                info.setUpdateParam(param);
                // The comparison is strict, so an equal code counts as current: server 12 against
                // installed 12 takes the else branch, while 13 against 12 shows the dialog.
                if (info.versionCode > installedVersionCode(context)) {
                    // Showing an AlertDialog needs context to be an Activity that is still on
                    // screen when the response arrives.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.update_title)
                            .setMessage("新版本：" + info.versionName + "\n" + info.appDescription)
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownLoadManager.startForeground(context, info);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else if (param.updatePrompt) {
                    ToastUtil.show(context, "已是最新版本");
                }
            }
        });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0, so any server versionCode above 0 is offered as an
            // update.
            return 0;
        }
    }

    private static class Answer {
        UpdateInfo updateInfo;
    }

    public static class DownLoadManager {

        /** Downloads the apk with a notification; tapping it when done opens the installer. */
        public static void startForeground(Context context, UpdateInfo info) {
            // No destination is set, so DownloadManager saves the file in its default location;
            // the notification stays visible during the download and after it completes.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.apkUrl))
                    .setTitle(info.appName)
                    .setDescription(info.versionName)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // enqueue returns at once and the system service runs the download, so this toast only
            // reports that the download was queued.
            ToastUtil.show(context, "正在下载新版本...");
        }
    }
}
