/*
 * Runs one request for the newest notice on each start command and posts a system notification
 * when the server returns one. The request is asynchronous, so onStartCommand returns at once and
 * the result arrives later in the response handler's callbacks. Without a user in the local
 * database, nothing is sent. Bound clients get a PollingBinder whose getService returns this same
 * instance, which lets them call setPollingListener on it directly.
 */
package com.android.tlkj.longquan.polling;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class NoticeService extends Service {
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    public static final String ACCOUNT = "default_account";
    public static final String ACTION = "application.my.android.com.myapplication.polling.PollingService";
    public static final long SECONDS_PER_MINUTE = 60L;
    /**
     * 60 minutes times 60 seconds per minute gives 3600, which is one hour counted in seconds.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

    public void setPollingListener(PollingListener pollingListener) {
        this.mPollingListener = pollingListener;
    }

    public PollingListener mPollingListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder points back to this one service instance.
        return new PollingBinder();
    }

    @Override
    public void onCreate() {
        Log.d("PollingService", "onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PollingService", "onStartCommand...");
        // Every startService call issues a separate request, so repeated starts can send
        // overlapping requests.
        fetchPublicMesTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PollingService", "Service:onDestroy");
    }

    private void fetchPublicMesTask() {
        RequestParams requestParams = new RequestParams();
        // The user is read from the database twice, once here for the null check and again on the
        // next line for the uid.
        if (User.getUserFromDb() == null) {
            return;
        }
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("xmid", PreferenceManager.getXMID(getApplicationContext()));
        // The paging and filter values are fixed strings; only the first list entry of the reply
        // is used below.
        requestParams.put("startindex", "0");
        requestParams.put("endindex", "1");
        requestParams.put("type", "-1");
        requestParams.put("checknew", "1");
        // A failure is only logged, with no retry; the next start command is the next attempt.
        AsyncHttpHelper.post("api/get_notice.ashx", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("PollingService", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("PollingService", "onSuccess" + responseString);
                    NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                    if (result == null)
                        return;
                    if (!result.isValid())
                        return;
                    // This is reached only after the null and isValid checks have passed; an empty
                    // list posts nothing.
                    int totalCount = result.list.size();
                    if (totalCount == 0)
                        return;
                    final NewsHeader resultNewsHeader = result.list.get(0);
                    // Always NOTIFICATION_ID, so a newer notice replaces the earlier notification
                    // instead of stacking, and NotificationUtils.cancel clears it.
                    NotificationUtils.sendNotification(getApplicationContext(), resultNewsHeader, NotificationUtils.NOTIFICATION_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public class PollingBinder extends Binder {
        public NoticeService getService() {
            return NoticeService.this;
        }
    }

    public interface PollingListener {
        void onPollingFinish(String info);
    }
}
