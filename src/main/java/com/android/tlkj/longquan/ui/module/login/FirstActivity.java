/*
 * Launch screen that chooses between the first-run flow and a version check. onCreate first runs
 * deleteSQLTAB and catches any failure. It then reads the "fb" flag from the "firstblood"
 * preferences, which defaults to true. On a first run it shows the first-run layout and wires the
 * login button, which stores false and opens WelcomeActivity. On later runs isUpdate fetches
 * version JSON. A newer forced version blocks the user with a dialog, and every other outcome ends
 * in goToWelcome. isViewPager builds a three-page guide whose dot indicators follow the selected
 * page and whose login button appears only on the last page.
 */
package com.android.tlkj.longquan.ui.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.update.HandyUpdate;
import com.android.tlkj.longquan.update.UpdateInfo;
import com.android.tlkj.longquan.update.UpdateParam;
import com.android.tlkj.longquan.util.SPUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity {
    ViewPager viewPager;
    /**
     * Dot indicators, one per page; the length must equal data.length because setImageViews
     * indexes this array by page position.
     */
    ImageView[] imageViews = new ImageView[3];
    /**
     * Page images; the array length sets the page count and decides which page is last.
     */
    int[] data = {R.drawable.qidongye, R.drawable.qidongye, R.drawable.qidongye};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapped so that a failure in the preference step cannot stop the launch.
        try {
            deleteSQLTAB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是不是第一次进入应用
        SharedPreferences sp = getSharedPreferences("firstblood", MODE_PRIVATE);
        // Defaults to true, so a missing key, as on a fresh install, counts as a first run.
        boolean isFrist = sp.getBoolean("fb", true);
        //如果是第一次进入的话
        if (isFrist) {
            setContentView(R.layout.activity_firstnew);
            // Must run after setContentView, because it looks up R.id.login in the layout that was
            // just set.
            logingo();
        } else {
            isUpdate();
        }
    }

    private void isUpdate() {
        // The 1500 ms timeout keeps a slow or unreachable server from holding the launch screen
        // for long.
        Ion.with(this).load("http://203.0.113.10:9906/api/get_checkversion.ashx?type=1")

                .setTimeout(1500)

                .asString()

                .setCallback(new FutureCallback<String>() {

                    @Override

                    public void onCompleted(Exception e, String result) {

                        // A network error or timeout skips the check and continues to the welcome
                        // screen.
                        if (e != null) {
                            goToWelcome();
                            return;
                        }
                        try {

                            // getJSONObject throws when "updateInfo" is absent, which leads to the
                            // welcome screen; the opt getters below fall back to empty text, 0 or
                            // false for missing fields.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject updateInfoJson = jsonObject.getJSONObject("updateInfo");
                            final UpdateInfo updateInfo = new UpdateInfo();
                            updateInfo.appName = updateInfoJson.optString("appName");
                            updateInfo.appDescription = updateInfoJson.optString("appDescription");
                            updateInfo.packageName = updateInfoJson.optString("packageName");
                            updateInfo.versionCode = updateInfoJson.optInt("versionCode");
                            updateInfo.versionName = updateInfoJson.optString("versionName");
                            updateInfo.apkUrl = updateInfoJson.optString("apkUrl");
                            // optBoolean defaults to false, so a response without forceUpdate
                            // never shows the blocking dialog.
                            boolean isForce = updateInfoJson.optBoolean("forceUpdate");
                            PackageInfo pinfo = null;
                            try {
                                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                                Integer versionCode = pinfo.versionCode;
                                // Example: server versionCode 12, installed 11 and forceUpdate
                                // true show the dialog. If the server sends 11, or forceUpdate is
                                // false, the app goes to the welcome screen, so optional updates
                                // are never offered here.
                                if (updateInfo.versionCode > versionCode && isForce) {
                                    Log.d("TTAG", updateInfo.toString());
                                    // Not cancelable, so the dialog can be closed only through its
                                    // buttons: cancel finishes the activity and the positive
                                    // button starts the download.
                                    new AlertDialog.Builder(FirstActivity.this)
                                            .setCancelable(false)
                                            .setTitle(R.string.update_title)
                                            .setMessage("您必须更新后才可使用")
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    finish();

                                                }
                                            })
                                            .setPositiveButton("去更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    updateInfo.setUpdateParam(new UpdateParam.Builder(FirstActivity.this).build());

                                                    // The download starts while the activity stays on
                                                    // this screen; this branch does not call
                                                    // goToWelcome.
                                                    HandyUpdate.DownLoadManager.startForeground(FirstActivity.this, updateInfo);
                                                }
                                            }).show();
                                } else {
                                    Log.d("TTAG1", updateInfo.toString());
                                    goToWelcome();
                                }
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                                goToWelcome();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            goToWelcome();
                        }


                    }

                });
    }


    private void isViewPager() {

        setContentView(R.layout.activity_first);
        viewPager = (ViewPager) findViewById(R.id.load_viewPager);
        imageViews[0] = (ImageView) findViewById(R.id.load_image_round1);
        imageViews[1] = (ImageView) findViewById(R.id.load_image_round2);
        imageViews[2] = (ImageView) findViewById(R.id.load_image_round3);
        setImageViews(0);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews returned by instantiateItem, so the key object is the
                // view itself.
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(FirstActivity.this);
                iv.setImageResource(data[position]);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(iv);
                return iv;

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setImageViews(position);
                // With three images, the login button is visible only on page index 2.
                if (position == data.length - 1) {
                    findViewById(R.id.login).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.login).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after setContentView, for the same layout lookup reason as in onCreate.
        logingo();


    }





    /**
     * 重置deleteSQL标记
     */
    private void deleteSQLTAB() {
        // The body runs only when the package name contains the given text and the stored flag is
        // still true (default true). Writing false means it runs at most once.
        if (this.getPackageName().contains("com.ws.tlkj") && (boolean) SPUtils.get(this, "deleteSQL", true)) {
            Log.d("delete", "sql");

            SPUtils.put(FirstActivity.this, "deleteSQL", false);
        }
    }

    void goToWelcome() {
        Intent mainIntent = new Intent(this, WelcomeActivity.class);
        startActivity(mainIntent);
        // Finishing removes the launch screen from the back stack, so Back does not return to it.
        this.finish();
    }

    /**
     * 开启引导动画单击事件
     */
    void logingo() {
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存储第一次进入标识，下一次不在进入
                SharedPreferences sp = getSharedPreferences("firstblood", MODE_PRIVATE);
                // commit writes synchronously before the next activity starts, so the next launch
                // reads false and takes the version-check path.
                sp.edit().putBoolean("fb", false).commit();
                Intent mainIntent = new Intent(FirstActivity.this, WelcomeActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * 引导动画切换小圆点设置
     */
    private void setImageViews(int i) {
        // Every dot is reset before one is highlighted; i must lie between 0 and 2 or the array
        // access throws.
        for (ImageView iv : imageViews) {
            iv.setImageResource(R.drawable.load_round);
        }
        imageViews[i].setImageResource(R.drawable.load_round_2);
    }

    /**
     * Scans every installed package and compares names case-insensitively, returning false if none
     * match.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName
                    .equalsIgnoreCase(packageName))
                return true;
        }

        return false;
    }
}
