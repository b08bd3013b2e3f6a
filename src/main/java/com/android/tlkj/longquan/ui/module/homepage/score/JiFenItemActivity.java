/*
 * Shows one points-redeemable good passed in the launching intent, lets the user choose a quantity
 * and a pickup point, and posts the redemption to the server. After the layout is bound, the
 * location permission check runs through the dispatcher; once it is granted, initLocation asks for
 * a location fix and hands the coordinates to getMenDian, which loads nearby pickup points,
 * preselects the first and wires a chooser dialog. The chosen point in selectDiZhi is shared by
 * the chooser, setDiZhiView, the phone call and the submit button, which refuses to post while it
 * is null. The quantity lives only in the count TextView's text, and every affordability check
 * multiplies gneedscore by it and compares the result with the score stored on the local User.
 */
package com.android.tlkj.longquan.ui.module.homepage.score;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.DiZhi;
import com.android.tlkj.longquan.data.model.JiFenGood;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class JiFenItemActivity extends ToolbarActivity {

    JiFenGood jiFenGood;
    TextView count;
    List<DiZhi> diZhiList;
    DiZhi selectDiZhi;
    TextView dizhiTitle;
    TextView dizhiXiangQing;
    TextView dizhiJuLi;
    View dizhiTel;

    TextView goodContent;

    ProgressDialog progressDialog;

    private LocationManagerProxy mLocationManagerProxy;

    AMapLocationListener aMapLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The good is required input; every view binding in initView dereferences it, so without
        // it the screen is closed at once.
        jiFenGood = (JiFenGood) getIntent().getSerializableExtra("good");
        if (jiFenGood == null) {
            Toast.makeText(this, "错误！", Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not stop onCreate, so the return keeps the layout and listeners from
            // being set up for a closing activity.
            return;
        }
        setContentView(R.layout.activity_jifenitem);
        // initView reads jiFenGood, so it has to run after the null check above.
        initView();
        // Calls initLocation at once if all location permissions are already held; otherwise a
        // rationale or the system prompt is shown and the outcome arrives through
        // onRequestPermissionsResult.
        JiFenItemActivityPermissionsDispatcher.initLocationWithPermissionCheck(this);

        Drawable drawable = getResources().getDrawable(R.drawable.wodeduihuan);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are set
        // here to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(drawable, null, null, null);
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的兑换");
                // The user id is read from the local database at click time and appended as the
                // ukey query parameter.
                bundle.putString("url", "http://203.0.113.10:9906/giftcash/mycash.aspx?ukey=" + User.getUserFromDb().uid);
                goToWithData(DefaultWebViewActivity.class, bundle);
            }
        });


    }

    /**
     * Binds the views, fills in the good's details, and wires the quantity buttons and the submit
     * button; the pickup-point views are only filled later by getMenDian.
     */
    private void initView() {

        count = (TextView) findViewById(R.id.count);

        dizhiTitle = (TextView) findViewById(R.id.dizhititle);
        dizhiXiangQing = (TextView) findViewById(R.id.dizhixiangqing);
        dizhiJuLi = (TextView) findViewById(R.id.dizhijuli);
        dizhiTel = findViewById(R.id.tel);
        goodContent = (TextView) findViewById(R.id.goodcontent);
        goodContent.setText(jiFenGood.gsummary);
        goodContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiFenItemActivity.this.startActivity(new Intent(JiFenItemActivity.this, DefaultWebViewActivity.class)
                        .putExtra("title", "商品详情")
                        .putExtra("url", "http://203.0.113.10:9906//giftcash/detail.aspx?ukey=" + User.getUserFromDb().uid + "&id="+jiFenGood.gid));
            }
        });
        // Picasso loads the good's image asynchronously, scaled to 200 by 200 pixels and
        // center-cropped.
        Picasso.with(this).load(jiFenGood.gpic).resize(200, 200).centerCrop().into((ImageView) findViewById(R.id.imageview));
        ((TextView) findViewById(R.id.title)).setText(jiFenGood.gtitle);
        ((TextView) findViewById(R.id.youxiaoqi)).setText("有效期：" + jiFenGood.genddt.substring(0, 10));
        ((TextView) findViewById(R.id.yishou)).setText("" + jiFenGood.gcashcount);
        ((TextView) findViewById(R.id.score)).setText("" + jiFenGood.gneedscore + "积分");

        findViewById(R.id.jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is parsed back from the displayed text each time; the minus button
                // never lowers it below 1.
                int num = Integer.parseInt(count.getText().toString());
                if (num > 1) {
                    num--;
                }
                count.setText(String.valueOf(num));
            }
        });
        findViewById(R.id.jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(count.getText().toString());

                // The score check uses the quantity shown before the increment; when it fails, an
                // alert is shown and the count stays unchanged.
                if (Integer.parseInt(User.getUserFromDb().Score) < Integer.parseInt(jiFenGood.gneedscore) * num) {
                    Utils.showAlert(JiFenItemActivity.this, "您的积分不足...");
                    return;
                }
                num++;
                count.setText(String.valueOf(num));
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pickup point exists only after getMenDian has loaded at least one, so
                // submission is blocked until then.
                if (selectDiZhi == null) {
                    Toast.makeText(JiFenItemActivity.this, "请选择取货地址..", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Final affordability check: with a score of 500, gneedscore 100 and count 3, the
                // cost is 300 and the request goes ahead; with count 6 it would be 600 and a toast
                // is shown.
                if (Integer.parseInt(User.getUserFromDb().Score) < (Integer.parseInt(jiFenGood.gneedscore) * (Integer.parseInt(count.getText().toString())))) {
                    Toast.makeText(JiFenItemActivity.this, "您的积分不足...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The button stays disabled while the request is in flight, so repeated taps
                // cannot post the redemption twice; each handled response path below enables it
                // again.
                findViewById(R.id.btn).setEnabled(false);


                RequestParams params = new RequestParams();
                params.put("ukey", User.getUserFromDb().uid);
                params.put("id", jiFenGood.gid);
                params.put("posId", selectDiZhi.id);
                params.put("count", count.getText().toString());
                AsyncHttpHelper.post("api/post_giftCash.ashx", params, new ProgressResponseHandler(JiFenItemActivity.this) {
                    @Override
                    public void onResponseString(String data) {
                        // A body that is not valid JSON leaves jsonObject null and is treated as a
                        // failed redemption.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            findViewById(R.id.btn).setEnabled(true);
                            Toast.makeText(JiFenItemActivity.this, "兑换失败...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only code 1 deducts points locally, recomputed from the count text at
                        // response time: score 500, gneedscore 100, count 3 saves a score of 200.
                        if (jsonObject.optInt("code") == 1) {
                            User user = User.getUserFromDb();
                            user.Score = "" + ((Integer.parseInt(user.Score)) - (Integer.parseInt(jiFenGood.gneedscore) * (Integer.parseInt(count.getText().toString()))));
                            user.save();
                        }
                        // The server's message is shown whatever the code, so both success and
                        // rejection reach the user through this dialog.
                        new AlertDialog.Builder(JiFenItemActivity.this).setMessage(jsonObject.optString("message"))
                                .setTitle("兑换结果").setPositiveButton(R.string.confirm, null).show();
                        findViewById(R.id.btn).setEnabled(true);

                    }

                    @Override
                    public void onResponseFailure(String responseString) {
                        // The base handler deals with the failure itself; this override only adds
                        // re-enabling the submit button.
                        super.onResponseFailure(responseString);
                        findViewById(R.id.btn).setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Fetches the pickup points for the current user near the given coordinates and, on a valid
     * result, makes them selectable.
     */
    private void getMenDian(Double lat, Double lng) {

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("lat", lat);
        params.put("lon", lng);
        AsyncHttpHelper.get("api/get_giftPostAddr.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String data) {
                DiZhi.DiZhiResult result = GsonUtils.fromJson(data, DiZhi.DiZhiResult.class);
                // A body that Gson cannot turn into a result is ignored silently.
                if (result != null) {
                    if (result.isValid()) {

                        // With an empty list selectDiZhi stays null, so the submit button keeps
                        // refusing.
                        if (result.list.isEmpty()) {
                            Toast.makeText(JiFenItemActivity.this, "无收货地址...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //设置第0家门店为默认门店
                        selectDiZhi = result.list.get(0);
                        // The full list is kept so the chooser dialog and its item callback can
                        // index into it.
                        diZhiList = result.list;
                        ((TextView) findViewById(R.id.gongjijia)).setText("共" + diZhiList.size() + "家  >");

                        // One listener is shared by the title, address, distance and "all stores"
                        // views, so tapping any of them opens the same chooser.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reset to the first entry because the dialog opens with index 0
                                // checked; confirming without tapping then keeps selection and
                                // dialog in agreement.
                                selectDiZhi = diZhiList.get(0);
                                String[] strings = new String[diZhiList.size()];
                                for (int i = 0; i < diZhiList.size(); i++) {
                                    // Each option has two lines: the point's title, then its
                                    // distance in km.
                                    strings[i] = diZhiList.get(i).title + "\n距离：" + diZhiList.get(i).dis + "km";
                                }
                                // The dialog cannot be cancelled, so it always closes through the
                                // confirm button, which refreshes the views.
                                new AlertDialog.Builder(JiFenItemActivity.this).setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping an item changes selectDiZhi at once; the
                                        // displayed texts only change when confirm is pressed.
                                        selectDiZhi = diZhiList.get(which);
                                    }
                                }).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setDiZhiView();
                                    }
                                }).show();
                            }
                        };

                        dizhiTitle.setOnClickListener(onClickListener);
                        dizhiXiangQing.setOnClickListener(onClickListener);
                        dizhiJuLi.setOnClickListener(onClickListener);
                        findViewById(R.id.quanbumendian).setOnClickListener(onClickListener);

                        // Shows the preselected first point without waiting for the user to open
                        // the chooser.
                        setDiZhiView();

                    } else {
                        Toast.makeText(JiFenItemActivity.this, result.message, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

    }

    /**
     * Requires selectDiZhi to be non-null; the phone listener is attached here so the call button
     * only works once a point is shown.
     */
    private void setDiZhiView() {
        dizhiTitle.setText(selectDiZhi.title);
        dizhiXiangQing.setText(selectDiZhi.addr);
        dizhiJuLi.setText(selectDiZhi.dis + "km");
        dizhiTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call goes through the dispatcher so the CALL_PHONE permission is checked or
                // requested first.
                JiFenItemActivityPermissionsDispatcher.callPhoneWithPermissionCheck(JiFenItemActivity.this);
            }
        });
    }

    /**
     * Only ever invoked through the dispatcher, either directly when all five permissions are held
     * or after they are granted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void initLocation() {
        aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The dialog is cancelled on every callback, including a null one, so it never
                // stays on screen after the first result.
                progressDialog.cancel();
                if (aMapLocation == null) {
                    return;
                }
                Log.d(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                Log.d(aMapLocation.getAMapException().getErrorCode() + "", aMapLocation.getAMapException().getErrorMessage() + "");
                // Only a fix whose error code is 0 starts the pickup-point lookup; any other
                // result just closes the progress dialog.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    Log.d("111", "222");
                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();
                    getMenDian(geoLat, geoLng);
                }
            }


            // These callbacks come from the platform listener interface the AMap listener extends;
            // they are left empty because only the AMapLocation callback is used.
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // The dialog is created and shown before the request so that the listener's cancel call
        // always has a dialog to close.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在定位...");
        progressDialog.show();
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData(
                "lbs", -1, 15, aMapLocationListener);
        // GPS is turned off for this proxy, so the fix comes from the "lbs" request above.
        mLocationManagerProxy.setGpsEnable(false);

    }

    @Override
    public void onDestroy() {
        // Both fields may still be null when permission was refused, so each release is guarded.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mLocationManagerProxy != null) {
            // Updates are removed before destroy so the listener gets no callbacks after the
            // activity is gone.
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        super.onDestroy();
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void callPhone() {
        // A tel value of "0" means the landline is missing, so the mobile number is dialled
        // instead.
        if ("0".equals(selectDiZhi.tel)) {
            Utils.callUp(this, selectDiZhi.mob);
        } else {
            Utils.callUp(this, selectDiZhi.tel);
        }
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(this).setMessage("需要提供此权限才可拨打电话")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void denied() {
        ToastUtil.show(this, "无此权限将导致无法拨打电话");
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void notAsk() {
        Utils.showAlert(this, "因您拒绝提供电话权限，所以将无法拨打电话");
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void deniedLocation() {
        ToastUtil.show(this, "无此权限将导致无法定位");
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void notAskLocation() {
        Utils.showAlert(this, "因您拒绝了提供位置权限，所以将无法定位");
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE})
    void showWhyLocation(final PermissionRequest request) {
        new AlertDialog.Builder(this).setMessage("需要提供此权限才可定位")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code and runs the guarded action or the matching
        // denial handler.
        JiFenItemActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
