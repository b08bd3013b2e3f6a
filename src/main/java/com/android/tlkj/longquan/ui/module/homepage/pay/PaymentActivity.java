/*
 * Builds the fee payment screen: a header with the stored user's name, address and avatar, one tab
 * page per fee type fetched from the server, and a running summary of the user's choices. Each
 * page is a PaymentListFragment given its type, month and money as arguments; choices arrive
 * through setCoinsMonth, which edits payCoinses and redraws the summary via setMunu. The submit
 * button accepts the list only if every entry spans 3 to 12 months, then hands it to
 * PaymentTwoActivity.
 */
package com.android.tlkj.longquan.ui.module.homepage.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.PayCoins;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.activity.PaymentTwoActivity;
import com.android.tlkj.longquan.ui.fragment.PaymentListFragment;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.AppUtils;
import com.android.tlkj.longquan.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.whl.handytabbar.HandyTabBar;
import com.whl.handytabbar.TabBarStyle;
import com.whl.handytabbar.tablayout.BaseTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends ToolbarActivity implements AppUtils.PaymentCallback {

    private HandyTabBar mHandyTabBar;
    private ViewPager mViewPager;
    private LinearLayout linearLayout;
    private TextView mName,coinZongji;
    private TextView mAdd;
    private ImageView mAvatar;
    private Button button;

    /**
     * Selected fee entries; setCoinsMonth keeps at most one entry per equal PayCoins, so lookups
     * depend on PayCoins.equals.
     */
    public List<PayCoins> payCoinses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initViews();

        // initViews must run first, because the response handler uses mViewPager and mHandyTabBar.
        fillTabDataFromNet();
    }

    /**
     * Inflates tab labels from item_payment_tab and recolours them as the selection changes.
     */
    private class PaymentTabLayout extends BaseTabLayout {

        @Override
        public View createView(LayoutInflater layoutInflater, int i, ViewGroup viewGroup, CharSequence charSequence) {
            View view = layoutInflater.inflate(R.layout.item_payment_tab, viewGroup, false);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(charSequence);
            return view;
        }

        @Override
        public void onTabState(View v, boolean isSelected, int position) {
            TextView textView = (TextView) v.findViewById(R.id.text);
            if (isSelected) {
                textView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
            } else {
                textView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    private void fillTabDataFromNet() {

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        // ukey is the stored user's uid and xmid is the project id read through PreferenceManager.
        params.put("xmid", PreferenceManager.getXMID(PaymentActivity.this));

        AsyncHttpHelper.post("api/get_ownerFeeType.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                // Declared final so the pager adapter below can keep reading result.list after
                // this callback returns.
                final PaymentTab.PaymentTabResult result = GsonUtils.fromJson(responseString, PaymentTab.PaymentTabResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
                    } else {
                        // With no fee types, the pager gets no adapter and the tab bar is never
                        // attached, so the page stays empty apart from the toast.
                        if (result.list == null || result.list.size() == 0) {
                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Keeps up to three pages on each side of the current page in memory
                        // instead of destroying them.
                        mViewPager.setOffscreenPageLimit(3);
                        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public Fragment getItem(int position) {
                                // Each page gets the accounttype, month and money of the fee type
                                // at its position; for example, position 1 reads list element 1.
                                PaymentListFragment paymentListFragment = new PaymentListFragment();
                                Bundle arguments = new Bundle();
                                arguments.putString("type", result.list.get(position).accounttype);
                                arguments.putString("month", result.list.get(position).month);
                                arguments.putInt("money", result.list.get(position).money);
                                paymentListFragment.setArguments(arguments);
                                return paymentListFragment;
                            }

                            // Supplies the accounttype as the page title.
                            public CharSequence getPageTitle(int position) {
                                return result.list.get(position).accounttype;
                            }

                            @Override
                            public int getCount() {
                                return result.list.size();
                            }
                        });
                        mHandyTabBar.attachToViewPager(mViewPager, new PaymentTabLayout(), new TabBarStyle.Builder(mContext)
                                .setDrawIndicator(1).build());
                    }
                }
            }
        });
    }

    /**
     * Gson target for the fee-type response: the JSON array under "result" becomes list, and each
     * element carries a type name, a month and a money value.
     */
    private class PaymentTab {
        public class PaymentTabResult extends BaseModel {
            @SerializedName("result")
            public List<PaymentTab> list;
        }

        public String accounttype;
        public String month;
        public int money;
    }


    private void initViews() {
        mName = (TextView) findViewById(R.id.user_name);
        mAdd = (TextView) findViewById(R.id.user_add);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        User user = User.getUserFromDb();
        mName.setText(user.name);
        // The address is xmmc, ldmc and unitid followed by the unit suffix, then roomid, joined
        // with no separators.
        mAdd.setText(user.xmmc + user.ldmc + user.unitid + "单元" + user.roomid);
        // The photo path is appended to the server base, and the launcher icon is shown if loading
        // fails.
        Picasso.with(this).load("http://203.0.113.1:9906/" + User.getUserFromDb().photo).error(R.drawable.ic_launcher).into(mAvatar);
        mHandyTabBar = (HandyTabBar) findViewById(R.id.tab_bar);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        linearLayout = (LinearLayout) findViewById(R.id.mulu);
        coinZongji = (TextView) findViewById(R.id.coinzongji);
        findViewById(R.id.dianhua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:055501000000"));
                startActivity(intent);
            }
        });
        button = (Button) findViewById(R.id.setting_exit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast. Otherwise every entry must have a month
                // from 3 to 12 inclusive; for example, entries of 3 and 2 months fail on the
                // second one, and nothing is launched.
                if (payCoinses.size() != 0) {
                    for (PayCoins p : payCoinses) {
                        if (p.month>=3&&p.month<=12) {
                        } else {
                            Toast.makeText(PaymentActivity.this, "目前只支持3-12个月内缴费...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Intent i = new Intent(PaymentActivity.this, PaymentTwoActivity.class);
                    // The list is passed as a Serializable extra under "jiaofei", the key
                    // PaymentTwoActivity reads.
                    i.putExtra("jiaofei", (Serializable) payCoinses);
                    i.putExtra("title","缴费");
                    startActivity(i);
                } else {
                    Toast.makeText(PaymentActivity.this, "请选择...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setCoinsMonth(String type, int month, int money) {
        PayCoins payCoins = new PayCoins(type, month, money);
        // Month 0 for an entry that is not in the list changes nothing and skips the redraw.
        if (month == 0) {
            if (payCoinses.contains(payCoins)) {
                payCoinses.remove(payCoinses.indexOf(payCoins));
                setMunu();
            }
        } else {
            if (payCoinses.contains(payCoins)) {
                // The new PayCoins serves only as a lookup key here; the stored instance is edited
                // in place, so its row keeps its position in the summary.
                payCoinses.get(payCoinses.indexOf(payCoins)).month = month;
                payCoinses.get(payCoinses.indexOf(payCoins)).money = money;
            } else {
                payCoinses.add(payCoins);
            }
            setMunu();
        }
    }

    /**
     * Rebuilds the summary from scratch: it removes the old rows, adds one TextView per entry
     * showing type, months and money, and sums the money into the total. For example, entries of
     * 90 and 180 give two rows and a total of 270.
     */
    private void setMunu() {
        int zongji=0;
        linearLayout.removeAllViews();
        for (int i = 0; i < payCoinses.size(); i++) {
            TextView t = new TextView(this);
            t.setText(payCoinses.get(i).type + " : " + payCoinses.get(i).month + "个月\t\t\t\t\t\t" + payCoinses.get(i).money + "元");
            linearLayout.addView(t);
            zongji+=payCoinses.get(i).money;
        }
        coinZongji.setText(""+zongji);
    }

}
