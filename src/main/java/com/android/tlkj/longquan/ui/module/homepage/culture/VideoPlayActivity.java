/*
 * Plays one video passed in through intent extras, shows its HTML text in a WebView, and reports
 * watch points to the server. onCreate reads the extras, and initView sets up the page, the
 * player, the thumbnail and a score-history request whose reply is only logged. onCreate then asks
 * VideoPlayActivityPermissionsDispatcher to check the overlay permission. onPause turns the
 * watched fraction into points, posts them through postScore, and releases the player. The
 * server's reply message then reaches showDialog.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VideoListBean;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

//视频播放
@RuntimePermissions
public class VideoPlayActivity extends ToolbarActivity {

  /**
   * Views bound by ButterKnife.bind in onCreate; they are null before that call.
   */
  @BindView(R.id.videoPlayer)
  JzvdStd videoPlayer;
  @BindView(R.id.tv_title)
  TextView tvTitle;

  @BindView(R.id.webView)
  WebView webView;

  /**
   * Replaced in onCreate by the "VideoList" extra, so it becomes null when that extra is absent.
   */
  private ArrayList<VideoListBean> vList = new ArrayList<>();

  private String VideoName;
  private String VideoImage;
  private String VideoUrl;
  private String bordId;
  private String content;
  /**
   * Points for watching the whole video; it defaults to 0 when the "score" extra is missing.
   */
  private int score;
  private String testURL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_play);
    ButterKnife.bind(this);
    VideoName = getIntent().getStringExtra("VideoName");
    VideoImage = getIntent().getStringExtra("VideoImage");
    VideoUrl = getIntent().getStringExtra("VideoUrl");
    bordId = getIntent().getStringExtra("bordId");
    content = getIntent().getStringExtra("content");
    score = getIntent().getIntExtra("score", 0);
    // Unchecked cast; the extra must have been put as an ArrayList of VideoListBean.
    vList = (ArrayList<VideoListBean>) getIntent().getSerializableExtra("VideoList");

    initView();

    // Runs after initView, so the page and player are already set up while the overlay-permission
    // check or settings screen is shown.
    VideoPlayActivityPermissionsDispatcher.systemDialogWithPermissionCheck(this);
  }

  private void initView() {
    tvTitle.setText(VideoName);
    //初始化布局及相关组件
    WebSettings webSettings = webView.getSettings();

    //启用JavaScript
    webSettings.setJavaScriptEnabled(true);

    //加载传入的网页内容
    webView.loadDataWithBaseURL("http://203.0.113.10:9906/", content, "text/html", "utf-8",
        null);
    webView.setWebViewClient(new DefaultWebViewClient());

    // The video and thumbnail paths from the extras are relative and get the server base
    // prepended.
    videoPlayer.setUp("http://203.0.113.10:9906/" + VideoUrl, VideoName, JzvdStd.SCREEN_WINDOW_NORMAL);
    Utils.setImage(this,"http://203.0.113.10:9906/" +"UploadFiles/News/"+VideoImage,videoPlayer.thumbImageView);

    // Fetches the score history for bordId; the reply is only logged and changes no state.
    getScore();
  }

  @Override
  public void onBackPressed() {
    // Jzvd.backPress() returns true when the player itself handled back, for example by leaving
    // full screen; the activity then stays open.
    if (Jzvd.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();

    // A partial watch earns a proportional share of score. For example, 30000 of 120000 ms with
    // score 10 gives 2.5, which DecimalFormat("0") rounds half-even to "2", so 2 is posted.
    // Anything that rounds to 0, or a duration of 0 or less, posts nothing.
    int state = videoPlayer.currentState;
    if (state == Jzvd.CURRENT_STATE_PLAYING || state == Jzvd.CURRENT_STATE_PAUSE) {//播放与暂停
      long time = videoPlayer.getCurrentPositionWhenPlaying();
      long dur = videoPlayer.getDuration();

      double value = dur > 0 ? ((double) time / (double) dur) * score : 0;

      DecimalFormat df = new DecimalFormat("0");

      int intVal = Integer.parseInt(df.format(value));
      Log.e("获取的积分===》", value + " ");
      Log.e("取整的积分===》", intVal + " ");

      if (intVal >= 1) {
        postScore(bordId, String.valueOf(intVal));
      }
    }
    // A finished video posts the full score, even when score is 0.
    if (state == Jzvd.CURRENT_STATE_AUTO_COMPLETE) {//播放完成
      postScore(bordId, String.valueOf(score));
    }
    // Releases every Jzvd player whatever the state was, after any points have been sent.
    Jzvd.releaseAllVideos();
  }

  private void getScore() {
    Ion.with(getApplicationContext())
        .load("http://203.0.113.10:9906/" + "/api/get_yzscoreHis.ashx")
        .addQuery("ukey", User.getUserFromDb().uid)
        .addQuery("HisID", bordId)
        .asString(Charset.forName("utf-8"))
        .setCallback(new FutureCallback<String>() {
          @Override
          public void onCompleted(Exception e, String result) {
            if (result != null) {
              Log.e("获取积分返回数据=====》", result);
            }
          }
        });
  }

  /**
   * Sends the points for one item. The callback toasts and stops on an exception, on a null body
   * or on text that is not a JSON object. Otherwise it reads the body as a raw DataResult and
   * shows its message, without checking any result code.
   */
  private void postScore(String hisID, String score) {
    Ion.with(getApplicationContext())
        .load("http://203.0.113.10:9906" + "/api/post_yzscore.ashx")
        .addQuery("ukey", User.getUserFromDb().uid)
        .addQuery("HisID", hisID)
        .addQuery("score", score)
        .asString(Charset.forName("utf-8"))
        .setCallback(new FutureCallback<String>() {
          @Override
          public void onCompleted(Exception e, String result) {
            if (result != null) {
              Log.e("提交积分返回数据=====》", result);
            }
            if (e != null) {
              e.printStackTrace();
              ToastUtil.show(VideoPlayActivity.this.getApplicationContext(),
                  R.string.failed_to_get_the_data);
              return;
            }
            if (result == null) {
              ToastUtil.show(VideoPlayActivity.this.getApplicationContext(),
                  R.string.temporarily_no_data);
              return;
            }
            try {
              // The parsed object is only a validity check before Gson reads the same text.
              JSONObject json = new JSONObject(result);
            } catch (JSONException e1) {
              e1.printStackTrace();
              ToastUtil.show(VideoPlayActivity.this.getApplicationContext(),
                  R.string.temporarily_no_data);
              return;
            }

            java.lang.reflect.Type type = new TypeToken<DataResult>() {
            }.getType();

            DataResult dataResult = new Gson().fromJson(result, type);
            if (dataResult == null) {
              ToastUtil.show(VideoPlayActivity.this.getApplicationContext(),
                  R.string.temporarily_no_data);
              return;
            }
            showDialog(dataResult.getMessage());
          }
        });
  }

  /**
   * The dialog is built on the application context, so its window must use a system overlay type.
   * On API 23+ without overlay permission, the message is shown as a toast instead.
   */
  private void showDialog(String msg) {
    if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {//未允许悬浮窗时以Toast提示
      ToastUtil.show(getApplicationContext(), msg);
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(),
        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    Dialog dialog = builder.setTitle(R.string.hint)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, null)
        .create();
    // API 26+ needs TYPE_APPLICATION_OVERLAY; older releases use TYPE_SYSTEM_ALERT.
    if (Build.VERSION.SDK_INT >= 26) {
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    } else {
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
    dialog.show();
  }

  /**
   * Empty because granting the permission needs no immediate action; it only lets showDialog use a
   * window later.
   */
  @NeedsPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
  void systemDialog() {
  }

  /**
   * Explains why the overlay permission is needed; request.proceed() opens the system overlay
   * settings screen.
   */
  @OnShowRationale(Manifest.permission.SYSTEM_ALERT_WINDOW)
  void showWhy(final PermissionRequest request) {
    new AlertDialog.Builder(this)
        .setMessage("需要提供此权限才能获取积分提示")
        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            request.proceed();
          }
        })
        .show();
  }

  /**
   * shouldOverrideUrlLoading loads every link in this same WebView and returns true, so links
   * never open another app.
   */
  private class DefaultWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      webView.loadUrl(url);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Lets the dispatcher check the permission again when the overlay settings screen returns.
    VideoPlayActivityPermissionsDispatcher.onActivityResult(this, requestCode);
  }
}
