/*
 * Builds a community-service home screen: a notice line, an ad slider and a three-column grid of
 * nine service tiles. onActivityCreated wires the notice view, then starts two asynchronous
 * requests. The notice request shows the first returned notice and links it to a detail screen.
 * The ad request adds one slide per returned entry. Tile clicks open the matching screen; for
 * every tile except the last, a user whose STATE is 0 gets the profile dialog from showDialog
 * instead. Because the notice callback runs later, its text and click listener replace the ones
 * set for STATE 0 whenever a notice comes back.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.homepage.visitor.VisitorActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.MessageItem2Activity;
import com.android.tlkj.longquan.ui.module.homepage.pay.PaymentActivity;
import com.android.tlkj.longquan.ui.activity.PraiseActivity;
import com.android.tlkj.longquan.ui.activity.RepairActivity;
import com.android.tlkj.longquan.ui.activity.ServiceStarActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's layout must provide the notice, slider and recycler_view ids that
 * onActivityCreated and its helpers look up.
 */
public class LSServiceFragment extends BaseFragment {

    /**
     * Written twice: synchronously for STATE 0 users and later by the notice callback, so
     * whichever runs last decides the text and click target.
     */
    private TextView mTextView;
    /**
     * Assigned in initSliderView before initAdsInfo is called, so the ad callback always finds it
     * set.
     */
    private SliderLayout mSliderLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_ls_service, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before initSliderView, whose network callback writes to this view.
        mTextView = (TextView) getView().findViewById(R.id.notice);
        initSliderView();
        initRecyclerView();

        // The user is looked up from storage again at each use rather than kept in a field, so
        // clicks later see whatever getUserFromDb returns at that moment.
        User tempUser = User.getUserFromDb();
        /**
         * 新注册的用户点击提示时弹出完善个人信息对话框
         */
        if (tempUser.STATE == 0) {
            mTextView.setText("新注册的用户您好，欢迎加入我的家！");
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }
    }

    private void initSliderView() {
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        initAdsInfo();

        // Only element 0 of the returned list is ever read, so these paging values just need to
        // yield at least one notice.
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex", "1");
        params.put("type", "3");
        AsyncHttpHelper.post("api/get_notice.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(final String responseString) {
                Log.d("HomeFragment", "fillHeaderDataFromNet=" + responseString);
                // A null result (unparsable response) is ignored silently, leaving whatever text
                // the view already had.
                final NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                if (result != null) {
                    // The server's own message is shown when the result reports itself invalid; no
                    // text or listener changes.
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        // When the result is valid, list is read without a null check, so a valid
                        // response is expected to carry a list.
                        int size = result.list.size();
                        if (size != 0) {
                            // The title and content are joined by two tab characters on a single
                            // line.
                            mTextView.setText(result.list.get(0).title + "\t\t" + result.list.get(0).content);
                            mTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), MessageItem2Activity.class);
                                    Bundle bundle = new Bundle();
                                    // result is final, so the listener reads the same first notice
                                    // at click time that was shown in the text.
                                    bundle.putSerializable("messageitem", result.list.get(0));
                                    intent.putExtra("title", "详情");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void initAdsInfo() {
        // Type is passed in the path query string, so no RequestParams object is needed.
        AsyncHttpHelper.get("Ads/Ads.ashx?type=2", null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // The code is compared as a string; optString yields an empty string when it
                    // is missing, which falls through to the message toast.
                    if (response.optString("code").equals("1")) {
                        JSONArray jsonArray = response.optJSONArray("result");
                        // Each array entry becomes one slide, added in response order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(
                                    getActivity());
                            // The empty Bundle is attached at the end of this chain so the
                            // getBundle calls below have somewhere to store the url and title that
                            // the click listener reads later.
                            textSliderView
                                    .image(object.optString("picurl"))
                                    .description(object.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(
                                            new BaseSliderView.OnSliderClickListener() {
                                                @Override
                                                public void onSliderClick(
                                                        BaseSliderView slider) {
                                                    // Read from the slide's bundle, not from the JSON
                                                    // object, because the listener is shared by
                                                    // construction and only the bundle differs per
                                                    // slide.
                                                    String url = slider.getBundle().getString(
                                                            "url");
                                                    if (TextUtils.isEmpty(url)) {
                                                        return;
                                                    }
                                                    String title = slider.getBundle().getString(
                                                            "title");
                                                    Intent intent = new Intent(
                                                            getActivity(), DefaultWebViewActivity.class);
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", title);
                                                    startActivity(intent);
                                                }
                                            }

                                    ).bundle(new Bundle());

                            // Ads without a link keep an empty url so that clicking them does nothing
                            String adUrl = object.optString("url");
                            // Example: url "a.aspx" with uid "u1" becomes "a.aspx?telephoneNo=u1",
                            // while an empty url stays empty.
                            textSliderView.getBundle().putString("url",
                                    TextUtils.isEmpty(adUrl) ? adUrl : adUrl + "?telephoneNo=" + User.getUserFromDb().uid);
                            // The title is stored separately from description so the web screen
                            // can show it as its heading.
                            textSliderView.getBundle()
                                    .putString("title", object.optString("title"));

                            // Slides accumulate; nothing clears earlier ones, so each successful
                            // response adds to the slider.
                            mSliderLayout.addSlider(textSliderView);
                        }
                        // Indicator and animation are set once after all slides are added, not per
                        // slide.
                        mSliderLayout
                                .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                    } else {
                        // Prefixing "" guarantees a non-null String for the toast.
                        Toast.makeText(getActivity(), "" + response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop; slides added before the failing entry remain.
                    e.printStackTrace();
                }
            }
        });
    }

    private RecyclerView recyclerView;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Three columns over nine items give three rows of tiles.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new LSServiceAdapter(getActivity()));

    }


    /**
     * Holds the icon and label of one grid tile so onBindViewHolder can fill them without new
     * lookups.
     */
    public class LSServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public LSServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }


    /**
     * Serves a fixed menu; items and resIds are parallel arrays indexed by position, and the click
     * switch relies on the same positions.
     */
    private class LSServiceAdapter extends RecyclerView.Adapter<LSServiceViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        /**
         * getItemCount uses this length, so any change here needs a matching entry in resIds and a
         * matching case in the switch.
         */
        private String[] items = new String[]{"小区概况", "报修服务", "投诉物业", "表扬物业", "费用缴纳", "服务明星", "访客来访", "便民电话", "联系我们"};
        /**
         * Must stay the same length as items; a shorter array would throw on bind for the missing
         * positions.
         */
        private int[] resIds = new int[]{R.drawable.xiaoqu, R.drawable.baoxiu, R.drawable.tousu, R.drawable.biaoyang, R.drawable.feiyong, R.drawable.fuwu, R.drawable.fangke, R.drawable.dianhua, R.drawable.lianxi};

        public LSServiceAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public LSServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mLayoutInflater.inflate(R.layout.item_ls_service, viewGroup, false);
            return new LSServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LSServiceViewHolder lsServiceViewHolder, final int i) {
            lsServiceViewHolder.icon.setImageResource(resIds[i]);
            lsServiceViewHolder.text.setText(items[i]);
            // Only the icon is clickable; tapping the label does nothing.
            lsServiceViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User tempUser = User.getUserFromDb();
                    // Case numbers equal positions in items: 0 is the first tile, 8 the last.
                    switch (i) {
                        case 0:
                            // The same STATE 0 guard is repeated for cases 0 through 7, returning
                            // before any screen opens.
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent zhiyeIntent = new Intent(getActivity(), DefaultWebViewActivity.class);
                            zhiyeIntent.putExtra("title", "小区概况");
                            // The project id comes from preferences, so it reflects the current
                            // selection at click time.
                            zhiyeIntent.putExtra("url", "http://203.0.113.10:9906/News/ProjectView.aspx?id=" + PreferenceManager.getXMID(mContext));
                            startActivity(zhiyeIntent);
                            break;
                        case 1:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent repairIntent = new Intent(getActivity(), RepairActivity.class);
                            repairIntent.putExtra("title", "报修服务");
                            startActivity(repairIntent);
                            break;
                        case 2:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent complainIntent = new Intent(getActivity(), ComplainActivity.class);
                            complainIntent.putExtra("title", "投诉建议");
                            startActivity(complainIntent);
                            break;
                        case 3:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent praiseIntent = new Intent(getActivity(), PraiseActivity.class);
                            praiseIntent.putExtra("title", "表扬物业");
                            startActivity(praiseIntent);
                            break;
                        case 4:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent payIntent = new Intent(getActivity(), PaymentActivity.class);
                            payIntent.putExtra("title", "账单查询");
                            startActivity(payIntent);
                            break;
                        case 5:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent starIntent = new Intent(getActivity(), ServiceStarActivity.class);
                            starIntent.putExtra("title", "服务明星");
                            startActivity(starIntent);
                            break;
                        case 6:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent fangkeIntent = new Intent(getActivity(), VisitorActivity.class);
                            fangkeIntent.putExtra("title", "访客到访");
                            startActivity(fangkeIntent);
                            break;
                        case 7:
                            if (tempUser.STATE == 0) {
                                showDialog();
                                return;
                            }
                            Intent phoneIntent = new Intent(getActivity(), DefaultWebViewActivity.class);
                            phoneIntent.putExtra("title", "便民电话");
                            // Both the user id and the project id are appended as query parameters
                            // for the phone-list page.
                            phoneIntent.putExtra("url", "http://203.0.113.10:9906/Tel/Tel.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(getActivity()));
                            startActivity(phoneIntent);
                            break;
                        case 8:
                            // Case 8 has no STATE guard; ACTION_DIAL only opens the dialer with
                            // the number filled in and places no call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + User.getUserFromDb().LXDH));
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always nine, the length of items.
            return items.length;
        }
    }

    /**
     * show() is called before setContentView so the dialog window exists; the buttons can only be
     * found after the custom content is set.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // Touches outside do not close it; only the two buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        // A ColorDrawable with no color is transparent, so the custom layout draws its own
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setContentView(R.layout.view_dialog_wanshan);
        dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DefaultWebViewActivity.class);
                intent.putExtra("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&type=0");
                intent.putExtra("title", "完善个人信息");
                // Started from the host activity, so the result is delivered to the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 2008);
                // Dismissed after the launch so the dialog is gone when the user returns.
                dialog.dismiss();
            }
        });
    }
}
