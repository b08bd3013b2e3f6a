/*
 * Splash and guide screen that pages through image files whose paths and count were stored in
 * preferences, with one dot indicator per page. A skip label, and the login button shown on the
 * last page, both go straight to HomeActivity. When a user is stored, its credentials are posted
 * again to the login handler: a valid reply refreshes the stored user, and a reply that is not
 * valid deletes it and opens LoginActivity. The timer that moves on without input is armed only
 * for a single page, after that check succeeds or when no user exists; the first run also clears
 * the string DataCache and records that it has run.
 */
package com.android.tlkj.longquan.ui.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.data.DataCache;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.SPUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivity extends BaseActivity {
    ViewPager viewPager;
    /**
     * Dot indicators, one per page, built with the same length as data.
     */
    ImageView[] imageViews;
    /**
     * Local file paths of the pages, indexed like the pager positions.
     */
    String[] data;
    Runnable runnable;
    Handler handler;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.load_viewPager);
        // Timer task: both branches open HomeActivity, and the first-run branch also deletes the
        // string DataCache and stores fb=false so later runs skip that step.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                boolean fb = getSharedPreferences(
                        "firstblood", MODE_PRIVATE)
                        .getBoolean("fb", true);
                if (!fb) {
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DataCache<String> cache = new DataCache<>();
                    cache.delete(WelcomeActivity.this);
                    getSharedPreferences("firstblood", MODE_PRIVATE)
                            .edit()
                            .putBoolean("fb", false)
                            .commit();
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        handler = new Handler();
        // Skip label laid over the content at the bottom-right corner with 20px margins.
        textView = new TextView(mContext);
        textView.setText("跳过");
        textView.setBackgroundResource(R.drawable.edit_regist);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(20);
        textView.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, 20, 20);
        addContentView(textView, params);
        // Shared by the skip label and the login button; it cancels the timer first so the
        // runnable cannot start HomeActivity a second time after this one.
        View.OnClickListener onc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        textView.setOnClickListener(onc);
        findViewById(R.id.login).setOnClickListener(onc);
        initViewPager();
    }

    private void initViewPager() {
        LinearLayout lL = (LinearLayout) findViewById(R.id.ll);
        String endtime = (String) SPUtils.get(this, "endtime", "");
        // An endtime that does not match the pattern only prints the ParseException, and setup
        // carries on.
        try {
            SimpleDateFormat sim = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            Date endDate = sim.parse(endtime);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The page count comes from bagsize, defaulting to 1; for example bagsize 3 reads bagurl0
        // to bagurl2 as file paths and builds three dots.
        data = new String[(int) SPUtils.get(WelcomeActivity.this, "bagsize", 1)];
        imageViews = new ImageView[data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (String) SPUtils.get(WelcomeActivity.this, "bagurl" + i, "");
            Log.d(data[i], "==");
            imageViews[i] = new ImageView(this);
            imageViews[i].setImageResource(R.drawable.load_round_2);
            LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setPadding(10, 10, 10, 10);
            lL.addView(imageViews[i]);
        }
        // With fewer than two pages the dots are hidden; otherwise the first dot starts
        // highlighted to match page 0.
        if (data.length < 2) {
            lL.setVisibility(View.GONE);
        } else {
            imageViews[0].setImageResource(R.drawable.load_round);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match test.
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(WelcomeActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each page loads its file path; a file that cannot be loaded falls back to the
                // welcome drawable.
                Picasso.with(WelcomeActivity.this)
                        .load(new File(data[position]))
                        .error(R.drawable.welcome)
                        .fit()
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setImageViews(position);
                // The login button is visible only on the last page, for example position 2 when
                // there are 3 pages.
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
        verification();
    }

    /**
     * Back is swallowed, so the screen is left only via skip, the login button, the timer or the
     * verification result.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Resets every dot and then highlights index i, which stays in range because the pager reports
     * the same count as imageViews.
     */
    private void setImageViews(int i) {
        for (ImageView imageView : imageViews) {
            imageView.setImageResource(R.drawable.load_round_2);
        }
        imageViews[i].setImageResource(R.drawable.load_round);
    }

    /**
     * With no stored user the timer is armed at once; otherwise the stored uid and localPwd are
     * posted again with a 5000 ms timeout and the client set to use the system proxy, and in the
     * handler shown here initTimer runs only on a null parse or a valid reply.
     */
    private void verification() {
        if (User.getUserFromDb() == null) {
            initTimer();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("name", User.getUserFromDb().uid);
        params.add("pwd", User.getUserFromDb().localPwd);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(5 * 1000);
        AsyncHttpHelper.useSystemProxy(asyncHttpClient);
        asyncHttpClient.post("http://203.0.113.10:9906/Account/UserLogin.ashx",
                params,
                new HandyResponseHandler() {
                    @Override
                    public void onResponseString(String responseString) {
                        final User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                        if (userResult == null) {
                            initTimer();
                            return;
                        }
                        if (userResult.isValid()) {

                            for (int i = 0; i < userResult.list.size(); i++) {
                                Log.d("", "uid=" + userResult.list.get(i).uid);
                                Log.d("", "name=" + userResult.list.get(i).name);
                                User user = userResult.list.get(i);
                                // The old stored password is read before deleteUser, so the
                                // refreshed record keeps the password the user last logged in
                                // with.
                                user.localPwd = User.getUserFromDb().localPwd;
                                User.deleteUser();
                                user.save();
                            }
                            Log.d("", "db=" + User.getUserFromDb().name);
                            initTimer();
                        } else {
                            // Stored credentials rejected: the message is shown, the stored user
                            // is deleted and LoginActivity opens; the timer is never armed on this
                            // path.
                            Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                            User.deleteUser();
                            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                            finish();
                            return;
                        }
                    }
                }
        );
    }

    private void initTimer() {
        // Only a single-page splash moves on by itself, after 5000 ms; with two or more pages the
        // user must press skip or the login button.
        if (data.length < 2) {
            handler.postDelayed(runnable, 5000);
        }
    }
}
