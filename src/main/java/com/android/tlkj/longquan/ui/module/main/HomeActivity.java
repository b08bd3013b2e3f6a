/*
 * Main screen after login: it checks that a stored user and project id exist, then sets up a
 * bottom tab bar whose tabs swap fragments through the base class's addFragment/createFragment
 * pair, with the toolbar title, subtitle and sign-in button updated for each tab. On start it also
 * asks for storage permission to run an update check, starts and binds the polling notice service,
 * and fires background requests for a notice popup and for loading images cached under the
 * external cache dir. The toolbar button scans a QR code and posts a sign-in. Request codes tie
 * launched screens back to onActivityResult, where a profile refresh re-logs in and restarts this
 * activity. Runtime permissions go through the generated HomeActivityPermissionsDispatcher, which
 * needs onRequestPermissionsResult forwarded to it.
 */
package com.android.tlkj.longquan.ui.module.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.data.model.DataResult;
import bean.UserBean;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.QRCodeInfoBean;
import com.android.tlkj.longquan.data.model.TUPIAN;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.polling.NoticeService;
import com.android.tlkj.longquan.polling.NoticeUtils;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.homepage.HomeFragment;
import com.android.tlkj.longquan.ui.module.housekeeper.LSServiceFragment;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.minepage.SettingFragment;
import com.android.tlkj.longquan.ui.module.opendoor.NewOpenDoorFragment;
import com.android.tlkj.longquan.ui.module.opendoor.OpenDoorFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.GDMapWebViewFragment;
import com.android.tlkj.longquan.ui.view.HomeBarView;
import com.android.tlkj.longquan.update.HandyUpdate;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.SPUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yanzhenjie.sofia.Sofia;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The dispatcher class this annotation generates supplies the xxxWithPermissionCheck entry points
 * used below and routes grant, denial, never-ask and rationale outcomes to the matching annotated
 * methods.
 */
@RuntimePermissions
public class HomeActivity extends CommonFragmentActivity {

  static final String TAG = "HomeActivity";

  TextView titleTextView;
  TextView tvSubTitle;
  TextView tvSign;
  /**
   * Copy of the stored user's address and contact fields, built at the end of onCreate and
   * serialized to JSON in goStore.
   */
  private UserBean userBean;
  private int mCurrentIndex; // 当前Tab索引位置
  /**
   * Public so other code can switch the highlighted tab; onBackPressed and onActivityResult call
   * setActiveBar on it to keep the bar in step with the shown fragment.
   */
  public HomeBarView mHomeBarView;

  /**
   * Stored user read once in onCreate; createFragment reads its optint to pick the door page, so
   * it must be set before any fragment is created.
   */
  private User user;

  /**
   * Set only after bindService succeeds in onCreate, so an activity that finished early for a
   * missing login never calls unbindService on a connection that was never bound, which would
   * throw.
   */
  private boolean mIsBind = false;
  /**
   * Used both as the request code for the profile-completion page and as the result code that page
   * must return to force a fresh login.
   */
  public static final int WANSHAN = 2018;

  @Override
  protected void onDestroy() {
    // Unbinding here ends the polling listener's link to this activity.
    if (mIsBind) {
      unbindService(mConnection);
      mIsBind = false;
    }
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // Both login checks send the user to LoginActivity and return before any view, service or
    // request setup runs.
    user = User.getUserFromDb();
    if (User.getUserFromDb() == null) {
      startActivity(new Intent(mContext, LoginActivity.class));
      finish();
      return;
    }
    // An empty project id counts as not logged in, since the standby request and profile page need
    // it.
    if (TextUtils.isEmpty(PreferenceManager.getXMID(mContext))) {
      startActivity(new Intent(mContext, LoginActivity.class));
      finish();
      return;
    }
    // Runs goUpdate at once if storage permissions are granted, otherwise asks for them first; a
    // denial only shows a notice and the rest of onCreate carries on.
    HomeActivityPermissionsDispatcher.goUpdateWithPermissionCheck(HomeActivity.this);
    Sofia.with(this).invasionStatusBar().statusBarBackground(Color.TRANSPARENT);
    NoticeUtils.startPollingService(this, 30, NoticeService.class,
        NoticeService.ACTION);

    // Binding, besides the polling start, gives mConnection the service instance so it can
    // register the unread-count listener.
    bindService(new Intent(this, NoticeService.class), mConnection, Context.BIND_AUTO_CREATE);
    mIsBind = true;
    // The bar listener is wired before the first fragment is added, and index 0 is the home tab.
    setupHomeBar();
    addFragment(0);
    mCurrentIndex = 0;
    standbyInterface();
    downBAG();
    initSign();

    // Each field is read from a fresh database lookup; the bean is only used later when the store
    // tab is opened.
    userBean = new UserBean();
    userBean.setName(User.getUserFromDb().name);
    userBean.setXmadd(User.getUserFromDb().xmadd);
    userBean.setXmmc(User.getUserFromDb().xmmc);
    userBean.setLdmc(User.getUserFromDb().ldmc);
    userBean.setUnitid(User.getUserFromDb().unitid);
    userBean.setRoomid(User.getUserFromDb().roomid);
    userBean.setLXDH(User.getUserFromDb().LXDH);
    userBean.setTel(User.getUserFromDb().tel);
  }

  @Override
  public void setupToolbar() {
    // Fills the three toolbar views that the tab switch, back handling and activity results later
    // show, hide and retitle.
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
    tvSubTitle = (TextView) mToolbar.findViewById(R.id.subTitle);
    tvSign = (TextView) mToolbar.findViewById(R.id.righttext);
    // The main screen has no back arrow, so the toolbar's back view is hidden.
    mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
    if (User.getUserFromDb() != null) {
      tvSubTitle.setText(User.getUserFromDb().xmmc);
    }
    titleTextView.setText("首页");
    Drawable drawable = getResources().getDrawable(R.drawable.ic_sign);
    // setCompoundDrawables draws nothing without bounds, so the icon is sized to its own minimum
    // width and height first.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    tvSign.setCompoundDrawables(drawable, null, null, null);
    tvSign.setText("扫码签到");
    setSupportActionBar(mToolbar);
    // The title text view carries the visible title, so the action bar's own title is blanked to
    // avoid showing it twice.
    getSupportActionBar().setTitle("");
  }

  @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  void goUpdate() {
    // Reached only through the dispatcher once both storage permissions are granted; the update
    // library gets the version-check endpoint.
    HandyUpdate.update(mContext, "http://203.0.113.10:9906/api/get_checkversion.ashx?type=1");
  }

  private void initSign() {
    // Each tap goes through the camera permission check, so scanQRCode runs only when camera and
    // vibrate are granted.
    tvSign.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        HomeActivityPermissionsDispatcher.scanQRCodeWithPermissionCheck(HomeActivity.this);
      }
    });
  }

  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.VIBRATE})
  void scanQRCode() {
    Bundle bundle = new Bundle();
    bundle.putString("title", "扫描二维码");
    goToWithDataForResult(QRScanActivity.class, bundle, 1024);
  }

  @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.CHANGE_WIFI_STATE})
  void goStore() {
    // Each value goes into its own preferences file named after its key; commit() writes
    // synchronously, so all three are saved before Home_Page starts.
    getSharedPreferences("uid", MODE_PRIVATE).edit().putString("uid", User.getUserFromDb().uid).commit();
    getSharedPreferences("url", MODE_PRIVATE).edit().putString("url", "http://203.0.113.10:9906/").commit();
    getSharedPreferences("user", MODE_PRIVATE).edit().putString("user", new Gson().toJson(userBean)).commit();
    // Request code 1002 makes onActivityResult reset the bar to the home tab when the store screen
    // closes.
    startActivityForResult(new Intent(HomeActivity.this, Home_Page.class), 1002);
    overridePendingTransition(R.anim.activity_open_in_from_right,R.anim.activity_open_out_from_right);

  }

  /**
   * Fetches the loading-image set for the cached version, default "new" on first run, and caches
   * the images on disk.
   */
  private void downBAG() {
    String bagv = (String) SPUtils.get(HomeActivity.this, "bagversion", "new");
    Ion.with(HomeActivity.this).load("http://203.0.113.10:9906/api/get_loadingRes.ashx").addQuery("ver", bagv).addQuery("ukey", User.getUserFromDb().uid).asString().setCallback(new FutureCallback<String>() {
      @Override
      public void onCompleted(Exception e, String result) {
        // Network failures are only logged; the previously stored image keys stay as they were.
        if (e != null) {
          e.printStackTrace();
          return;
        }
        TUPIAN tupian = GsonUtils.fromJson(result, TUPIAN.class);
        int code;
        // If the response does not parse, tupian is null and reading code throws; the catch turns
        // that into a silent return.
        try {
          code = tupian.code;
        } catch (Exception e1) {
          e1.printStackTrace();
          return;
        }

        // Only code 1 means a set was returned; anything else keeps the stored set.
        if (code != 1) {
          return;
        }

        // Only the first result entry is used; with 3 pics this stores bagsize 3 and later fills
        // keys bagurl0 to bagurl2.
        SPUtils.put(HomeActivity.this, "bagsize", tupian.result.get(0).pics.size());
        SPUtils.put(HomeActivity.this, "bagversion", tupian.result.get(0).bagversion);
        SPUtils.put(HomeActivity.this, "endtime", tupian.result.get(0).enddatetime);

        for (int i = 0; i < tupian.result.get(0).pics.size(); i++) {

          String url = tupian.result.get(0).pics.get(i).picurl;
          String picid = String.valueOf(tupian.result.get(0).pics.get(i).picid);
          // Copied into a final local so each download callback writes the key for its own
          // position, not the loop's last value.
          final int finalI = i;
          // Files are named by picid, so a picture reused across versions maps to the same file
          // and is overwritten.
          File file = new File(getExternalCacheDir() + "/bag/" + picid + ".png");
          if (!file.exists()) {
            try {
              // Parent folders are created before the file so the first run has a bag directory to
              // write into.
              file.getParentFile().mkdirs();
              file.createNewFile();

            } catch (IOException e1) {
              e1.printStackTrace();
            }
          }
          // Downloads run in parallel and finish in any order; each one records its own path only
          // on success, so a failed picture leaves its bagurl key unset or stale.
          Ion.with(HomeActivity.this).load("http://203.0.113.10:9906/" + url).write(file).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
              if (e != null) {
                e.printStackTrace();
                return;
              }
              SPUtils.put(HomeActivity.this, "bagurl" + finalI, result.getAbsolutePath());
            }
          });

        }
      }
    });

  }

  /**
   * Asks the server for a notice for this user and project and shows it in a dialog; a failed
   * request is ignored.
   */
  private void standbyInterface() {
    // Without a uid there is no ukey to send, so no request is made.
    if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
      return;
    }
    RequestParams params = new RequestParams();
    params.put("ukey", User.getUserFromDb().uid);
    params.put("xmid", PreferenceManager.getXMID(mContext));
    AsyncHttpHelper.post("api/post_standbyInterface.ashx", params, new TextHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (TextUtils.isEmpty(responseString))
          return;
      }

      @Override
      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (TextUtils.isEmpty(responseString))
          return;
        try {
          Log.d(TAG, "standbyInterface--onSuccess" + responseString);
          JSONObject response = new JSONObject(responseString);
          String code = response.optString("code");
          // Only code "1" with a non-empty message shows a dialog; a missing code or message shows
          // nothing.
          if (!TextUtils.isEmpty(code) && code.equals("1")) {
            final String message = response.optString("message");
            final String url = response.optString("url");
            if (!TextUtils.isEmpty(message)) {
              // Without a url the dialog only has a confirm button; with one, a second button
              // opens it in the in-app web view.
              if (TextUtils.isEmpty(url)) {
                new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).create().show();
              } else {
                new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(message).setPositiveButton("打开网址", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(HomeActivity.this, DefaultWebViewActivity.class).putExtra("url", url).putExtra("title", getString(R.string.app_name)));
                  }
                }).setNegativeButton(R.string.cancel, null).create().show();
              }
            }
          }
        } catch (Exception e) {
          // Malformed JSON is only logged, so the user sees no dialog.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Connects to the bound polling service and registers a listener that pushes each new unread
   * count into the home fragment's badge.
   */
  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      NoticeService.PollingBinder pollingBinder = (NoticeService.PollingBinder) service;
      NoticeService mService = pollingBinder.getService();
      mService.setPollingListener(new NoticeService.PollingListener() {
        @Override
        public void onPollingFinish(String number) {
          // Looks up the fragment under tag "Fragment_1"; the badge is updated only if that
          // fragment is a HomeFragment that is still added.
          String tag = String.format("Fragment_%s", 1);
          Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
          if ((fragment instanceof HomeFragment) && fragment.isAdded()) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            String preNum = homeFragment.getMessageNumTev().getText().toString();
            // An empty count or one equal to the current badge text leaves the view untouched, so
            // repeated polls do not reset it.
            if (!TextUtils.isEmpty(number) && !number.equals(preNum)) {
              homeFragment.getMessageNumTev().setText(number);
            }
          }
        }
      });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };

  /**
   * Maps bar button ids to a tab index and toolbar state, then records and shows that index.
   */
  private void setupHomeBar() {
    mHomeBarView = (HomeBarView) this.findViewById(R.id.homeBar);
    mHomeBarView.setOnTabSelectedListener(new HomeBarView.OnTabSelectedListener() {
      @Override
      public void onTabSelected(int buttonId) {
        // Starts at 0, so any button that does not set its own index, such as the store tab,
        // records and shows the home tab.
        int tabIndex = 0;
        switch (buttonId) {
          case R.id.home_tab0:
            titleTextView.setText("首页");
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.VISIBLE);
            tabIndex = 0;
            break;

          case R.id.home_tab1:
            titleTextView.setText("管家");
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.GONE);
            tabIndex = 1;
            break;

          case R.id.home_tab2:
            titleTextView.setText("开门");
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.GONE);
            // A user whose profile is incomplete is sent to the completion page and the tab switch
            // is abandoned, so mCurrentIndex and the shown fragment stay as they were.
            if (openCompleteInfoIfNeeded()) return;
            tabIndex = 2;
            break;

          // The store opens as a separate screen after the location and network permission check;
          // this listener then falls through with index 0 and shows the home fragment.
          case R.id.home_tab3:
            //进入商店
            HomeActivityPermissionsDispatcher.goStoreWithPermissionCheck(HomeActivity.this);

            break;

          case R.id.home_tab4:
            titleTextView.setText("我的");
            tvSubTitle.setVisibility(View.GONE);
            tvSign.setVisibility(View.GONE);
            tabIndex = 4;
            break;
        }
        // mCurrentIndex must follow every switch because onBackPressed steps back from it.
        mCurrentIndex = tabIndex;
        addFragment(tabIndex);
      }
    });

  }

  @Override
  public Fragment createFragment(int index) {
    switch (index) {
      case 0:
        return new HomeFragment();
      case 1:
        return new LSServiceFragment();
      case 2:
        //根据optint 选择开门页面
        if (user.optint.equals("1") || user.optint.equals("2") || user.optint.equals("3")) {
          return new OpenDoorFragment();
        } else if (user.optint.equals("4")) {
          return new NewOpenDoorFragment();
        } else {
          Utils.showAlert(this, "暂未开通门禁设备");
        }
        // 未开通门禁时落到设置页
      case 4:
        return new SettingFragment();
    }
    return null;
  }

  /**
   * Time of the last back press on the home tab; starting at 0 makes the first press always show
   * the exit hint.
   */
  private long exitTime = 0;

  @Override
  public void onBackPressed() {
    // A map web page consumes back presses while it has history, so the tabs only step back once
    // the page is at its start.
    if (mCurrentFragment instanceof GDMapWebViewFragment) {
      WebView webView = ((GDMapWebViewFragment) mCurrentFragment).getWebView();
      if (webView.canGoBack()) {
        webView.goBack();
        return;
      }
    }
    // From the home tab back starts the double-press exit; from any other tab it steps back one
    // tab, e.g. 4 goes to 2 (skipping the store slot 3), then 1, then 0.
    if (mCurrentIndex == 0) {
      exitApp();
    } else {
      if (mCurrentIndex == 4) {
        mCurrentIndex = mCurrentIndex - 2;
      } else {
        mCurrentIndex = mCurrentIndex - 1;
      }
      // The bar, the fragment and the toolbar are all updated by hand here because setActiveBar's
      // effect on the tab listener is not relied on.
      mHomeBarView.setActiveBar(mCurrentIndex);
      addFragment(mCurrentIndex);
      switch (mCurrentIndex) {
        case 0:
          titleTextView.setText("首页");
          tvSubTitle.setVisibility(View.VISIBLE);
          tvSign.setVisibility(View.VISIBLE);
          break;
        case 1:
          titleTextView.setText("管家");
          tvSubTitle.setVisibility(View.VISIBLE);
          tvSign.setVisibility(View.GONE);
          break;
        case 2:
          titleTextView.setText("开门");
          tvSubTitle.setVisibility(View.VISIBLE);
          tvSign.setVisibility(View.GONE);
          break;
        case 3:

          break;
        case 4:
          titleTextView.setText("我的");
          tvSubTitle.setVisibility(View.GONE);
          tvSign.setVisibility(View.GONE);
          break;
      }
    }
  }

  private void exitApp() {
    // A second press within 2000 ms exits; otherwise the hint is shown and the timer restarts.
    if ((System.currentTimeMillis() - exitTime) > 2000) {
      Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
      exitTime = System.currentTimeMillis();
    } else {
      finish(false);
    }
  }

  /**
   * Handles the sign-in post started after a QR scan; the loading dialog is dismissed first so it
   * closes on every path, including errors.
   */
  private FutureCallback<String> signCallback = new FutureCallback<String>() {
    @Override
    public void onCompleted(Exception e, String result) {
      if (result != null) {
        Log.e("扫码签到返回数据=====》", result);
      }
      loadingDialog.dismiss();
      if (e != null) {
        e.printStackTrace();
        ToastUtil.show(HomeActivity.this, R.string.failed_to_get_the_data);
        return;
      }
      if (result == null) {
        ToastUtil.show(HomeActivity.this, R.string.temporarily_no_data);
        return;
      }
      // The parse only checks that the reply is a JSON object; a non-object reply shows the
      // no-data toast instead of reaching Gson.
      try {
        JSONObject json = new JSONObject(result);
      } catch (JSONException e1) {
        e1.printStackTrace();
        ToastUtil.show(HomeActivity.this, R.string.temporarily_no_data);
        return;
      }
      Type type = new TypeToken<DataResult>() {
      }.getType();
      final DataResult dataResult = new Gson().fromJson(result, type);
      if (dataResult == null) {
        ToastUtil.show(HomeActivity.this, R.string.temporarily_no_data);
        return;
      }
      // The server message is always shown; code 1 then adds a success alert and code 2 an
      // already-signed alert, while other codes show only the message.
      ToastUtil.show(HomeActivity.this, dataResult.getMessage());
      if (dataResult.getCode() == 1) {
        Utils.showAlert(HomeActivity.this, "签到成功！");
      }
      if (dataResult.getCode() == 2) {
        Utils.showAlert(HomeActivity.this, "用户已签到！");
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 2008 is the request code for screens after which the stored user is reloaded from the
    // server.
    if (requestCode == 2008) {
      refreshUser();
    }
    // Only when the profile-completion page returns WANSHAN is the user sent back to log in.
    if (resultCode == WANSHAN && requestCode == WANSHAN) {
      Toast.makeText(mContext, "请重新登录...", Toast.LENGTH_LONG).show();
      startActivity(new Intent(HomeActivity.this, LoginActivity.class));
      finish();
    }

    // Coming back from the store resets the bar highlight and toolbar to the home tab state.
    if (requestCode == 1002) {
      mHomeBarView.setActiveBar(0);
      titleTextView.setText("首页");
      tvSubTitle.setVisibility(View.VISIBLE);
      tvSign.setVisibility(View.VISIBLE);
    }
    if (requestCode == 1024) {
      // A null intent, such as a cancelled scan, is ignored without a message.
      if (data == null) return;
      Bundle bundle = data.getExtras();
      if (bundle == null) {
        ToastUtil.show(this, "扫码失败，请重试");
        return;
      }
      // result_type 1 carries the decoded text; it must be a JSON object with a bbsid or the
      // sign-in is not sent.
      if (bundle.getInt("result_type") == 1) {
        String codeResult = bundle.getString("result_string");
        Log.e("二维码解析结果========》", codeResult);
        JSONObject json;
        try {
          json = new JSONObject(codeResult);
        } catch (JSONException e1) {
          e1.printStackTrace();
          ToastUtil.show(this, R.string.temporarily_no_data);
          return;
        }
        Type type = new TypeToken<QRCodeInfoBean>() {
        }.getType();
        QRCodeInfoBean qrCodeInfoBean = new Gson().fromJson(codeResult, type);
        if (qrCodeInfoBean == null) {
          ToastUtil.show(this, R.string.temporarily_no_data);
          return;
        }
        // A linked map keeps the parameters in insertion order for the request.
        Map<String, String> signMap = new LinkedHashMap<>();
        signMap.put("ukey", User.getUserFromDb().uid);
        signMap.put("bbsId", qrCodeInfoBean.getBbsid());
        signMap.put("IsSignIn", "1");
        // The reply is handled by signCallback.
        startRequestTask("http://203.0.113.10:9906/api/post_VolunteerActivitiesSign.ashx", signMap, signCallback);

      } else if (bundle.getInt("result_type") == 2) {
        ToastUtil.show(this, "解析二维码失败");
      }
    }
  }

  /**
   * 刷新信息
   */
  private void refreshUser() {
    // Logs in again with the stored uid and local password, then fetches the user record and
    // replaces the stored one.
    RequestParams params = new RequestParams();
    final User tempUser = User.getUserFromDb();
    params.add("name", tempUser.uid);
    params.add("pwd", tempUser.localPwd);

    AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
      }

      @Override
      public void onResponseString(String responseString) {
        Log.d("Login2", "" + responseString);
        LoginActivity.Project.ProjectResult projectResult = GsonUtils.fromJson(responseString, LoginActivity.Project.ProjectResult.class);
        // A null parse result does nothing, while an invalid result shows the server message and
        // stops before the second request.
        if (projectResult != null) {
          if (!projectResult.isValid()) {
            Toast.makeText(mContext, projectResult.message, Toast.LENGTH_LONG).show();
            return;
          }
          final List<LoginActivity.Project> mProjects = projectResult.list;
          RequestParams params = new RequestParams();
          params.add("ukey", tempUser.uid);
          params.add("xmid", PreferenceManager.getXMID(HomeActivity.this));
          params.add("province", tempUser.province);
          params.add("city", tempUser.city);
          AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
              User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
              if (userResult != null) {
                if (!userResult.isValid()) {
                  Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                  return;
                }
                // Each returned user replaces the stored one in turn, so with several entries only
                // the last is kept, with the old password, province and city copied over.
                for (int i = 0; i < userResult.list.size(); i++) {
                  Log.d("LoginActivity", "uid=" + userResult.list.get(i).uid);
                  Log.d("LoginActivity", "name=" + userResult.list.get(i).name);
                  User user = userResult.list.get(i);
                  user.localPwd = tempUser.localPwd; // 密码保持不变
                  user.province = tempUser.province;
                  user.city = tempUser.city;
                  User.deleteUser();
                  user.save();
                }
                Log.d("LoginActivity", "db=" + User.getUserFromDb().name);
                SharedPreferences sp = mContext.getSharedPreferences("xmid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The first project from the login reply becomes the stored project id, which
                // onCreate checks on the restart that follows.
                editor.putString("xmid", mProjects.get(0).id);
                editor.commit();
                // Restarting the activity rebuilds the tabs and toolbar from the refreshed user.
                startActivity(new Intent(mContext, HomeActivity.class));
                finish();
              }
            }
          });
        }
      }
    });
  }

  /**
   * Returns true when the stored user's STATE is -1 after opening the profile-completion web page
   * for a WANSHAN result; callers must stop their own navigation on true.
   */
  boolean openCompleteInfoIfNeeded() {
    if (User.getUserFromDb().STATE == -1) {
      Bundle bundle = new Bundle();
      bundle.putString("title", "完善个人信息");
      // The page gets the user's uid and xmid as query parameters.
      bundle.putString("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
      HomeActivity.this.goToWithDataForResult(
          DefaultWebViewActivity.class, bundle, HomeActivity.WANSHAN);
      return true;
    }
    return false;
  }

  /**
   * Shown when the camera or vibrate request is refused this time; scanning is simply not started.
   */
  @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.VIBRATE})
  void denied() {
    ToastUtil.show(this, "无此权限将导致无法扫描二维码");
  }

  /**
   * Once the camera request is permanently refused the dispatcher calls this instead of asking
   * again, so only an alert is shown.
   */
  @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.VIBRATE})
  void notAsk() {
    Utils.showAlert(this, "因您拒绝提供相机权限，所以将无法扫码");
  }

  @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.VIBRATE})
  void showWhy(final PermissionRequest request) {
    new AlertDialog.Builder(this).setMessage("需要提供相机权限才可扫描二维码").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        request.proceed();
      }
    }).show();
  }

  @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  void deniedStorage() {
    ToastUtil.show(this, "无此权限将导致无法更新APP");
  }

  @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  void notAskStorage() {
    Utils.showAlert(this, "因您拒绝了提供存储权限，所以将无法更新APP");
  }

  @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  void showWhyStorage(final PermissionRequest request) {
    new AlertDialog.Builder(this).setMessage("需要提供存储权限才可更新APP").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        request.proceed();
      }
    }).show();
  }

  @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.CHANGE_WIFI_STATE})
  void deniedLocation() {
    ToastUtil.show(this, "无此权限将导致无法定位");
  }

  @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.CHANGE_WIFI_STATE})
  void notAskLocation() {
    Utils.showAlert(this, "因您拒绝了提供位置权限，所以将无法定位");
  }

  @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.CHANGE_WIFI_STATE})
  void showWhyLocation(final PermissionRequest request) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage("需要提供此权限才可定位").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        request.proceed();
      }
    }).show();

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding the result lets the dispatcher run the annotated method or the denial handler;
    // without it a grant from the system dialog would never reach goUpdate, scanQRCode or goStore.
    HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
