/*
 * Builds the housekeeper service tab: a toolbar, an ad image slider, a one-line notice and a
 * four-column grid of sixteen service entries. Each entry opens a web page, an activity, another
 * installed app or a face-photo upload. onViewCreated finds the views. onActivityCreated then
 * caches the stored user, creates the avatar helper, and starts two network requests whose
 * callbacks fill the slider and the notice before it sets up the grid. Most entries first call
 * openCompleteInfoIfNeeded, which sends users with an incomplete profile to a completion page
 * instead. The face entry goes through the generated permissions dispatcher to pickPhotoDialog,
 * gets the cropped photo back in onActivityResult, and uploads it through uploadAvatarFile.
 */
package com.android.tlkj.longquan.ui.module.housekeeper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.homepage.pay.PaymentActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.build.BuildManageActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.praise.PraiseActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.question.YWBDActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.repair.RepairActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.star.ServiceStarActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.video.VideoMonitorActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.volunteer.PublicWelfareActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.AvatarUtils;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.sofia.StatusView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Makes the permissions library generate LSServiceFragmentPermissionsDispatcher from the annotated
 * methods below, so those methods must stay non-private for the generated class to call them.
 */
@RuntimePermissions
public class LSServiceFragment extends BaseFragment {
    /**
     * Created in onActivityCreated, so pickPhotoDialog and onActivityResult depend on that step
     * having run first.
     */
    private AvatarUtils mAvatarUtils;
    /**
     * Starts empty; slides are added only from the ads request callback in initSliderView.
     */
    private SliderLayout mSliderLayout;

    private RecyclerView recyclerView;
    private TextView mTextView;

    /**
     * Cached once in onActivityCreated and read by the face entry and the upload; other methods
     * read User.getUserFromDb() again on each call.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_ls_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups run before onActivityCreated in the fragment lifecycle, so the init
        // methods called there can use the fields.
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        mTextView = (TextView) view.findViewById(R.id.notice);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        initTitle(view);

        // A TextView scrolls as a marquee only while selected, if its layout enables marquee
        // ellipsizing.
        mTextView.setSelected(true);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user is loaded before the init calls because initAdsInfo and initSliderView both
        // read the stored user's uid to build their requests.
        user = User.getUserFromDb();
        mAvatarUtils = new AvatarUtils(this);
        initSliderView();
        initAdsInfo();
        initRecyclerView();
    }

    /**
     * Set from the arguments in initTitle; false when the fragment gets no arguments or no
     * "isActivity" key.
     */
    private boolean isActivity;

    /**
     * Hides the back button, sets a fixed title and uses the stored user's project name as the
     * subtitle.
     */
    private void initTitle(View view) {
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.bar);
        //获取左上角图标控件
        View mBar = mToolbar.findViewById(R.id.backkk);
        mBar.setVisibility(View.GONE);
        //获取标题文字控件
        TextView tvTitle = (TextView) mToolbar.findViewById(R.id.titleText);
        TextView tvSubTitle = (TextView) mToolbar.findViewById(R.id.subTitle);

        StatusView statusView = (StatusView) view.findViewById(R.id.status);
        //设置中间title的名称
        tvTitle.setText("管家");

        // Without a stored user the subtitle keeps whatever text the layout gives it.
        if (User.getUserFromDb() != null) {
            tvSubTitle.setText(User.getUserFromDb().xmmc);
        }

        if(getArguments() != null){
            isActivity = getArguments().getBoolean("isActivity",false);
        }

        // When true, both the toolbar and the status-bar view are hidden, so the fragment shows
        // only its content.
        if (isActivity) {
            mToolbar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    //获取通知公告信息
    private void initAdsInfo() {
        // Requests notices of one fixed type for the user's project with the index range 0 to 1;
        // only the first returned item is ever shown.
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex", "1");
        params.put("type", "3");

        AsyncHttpHelper.post("api/get_notice.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                Log.d("LSServiceFragment", "fillHeaderDataFromNet=" + responseString);
                // An unparsable or empty body gives a null result, which is dropped with no
                // message; a parsed but invalid result shows the server message instead.
                final NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);

                if (result == null) return;

                if (!result.isValid()) {
                    ToastUtil.show(getActivity(), result.message);
                    return;
                }


                // With an empty list the notice keeps its layout text and gets no click handler.
                int size = result.list.size();
                if (size == 0)
                    return;

                // Title and content sit on one line, separated by two tabs, for the scrolling
                // notice.
                mTextView.setText(result.list.get(0).title + "\t\t" + result.list.get(0).content);
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "详情");
                        // Passes the first notice as a Serializable under "messageitem"; result is
                        // final so this listener can still reach it after the callback returns.
                        bundle.putSerializable("messageitem", result.list.get(0));
                        goToWithData(MessageItem2Activity.class, bundle);
                    }
                });
            }
        });


    }

    private void initSliderView() {
        // Plain GET with the ad type and user key in the query string, so no RequestParams are
        // passed.
        AsyncHttpHelper.get("api/get_ads.ashx?type=2&ukey=" + User.getUserFromDb().uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // The code is compared as the string "1"; any other value shows the server
                    // message as a toast.
                    if (response.optString("code").equals(("1"))) {
                        JSONArray jsonArray = response.optJSONArray("result");

                        // Adds one text slider per ad entry, using its picture and title.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .image(object.optString("picurl"))
                                    .description(object.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {

                                            // Reads the link from the slider's own bundle, filled
                                            // just below, rather than from the JSON entry; an
                                            // empty link makes the click do nothing.
                                            String url = slider.getBundle().getString("url");
                                            if (TextUtils.isEmpty(url)) return;
                                            String title = slider.getBundle().getString("title");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", title);
                                            bundle.putString("url", url);
                                            goToWithData(DefaultWebViewActivity.class, bundle);
                                        }
                                    });
                            // The bundle is attached first because the next lines write into it
                            // through getBundle.
                            textSliderView.bundle(new Bundle());
                            // Appends the user's uid as telephoneNo, choosing the separator by
                            // whether a query exists: "page" becomes "page?telephoneNo=uid" and
                            // "page?a=1" becomes "page?a=1&telephoneNo=uid". An empty link stays
                            // empty, so its click is ignored.
                            textSliderView.getBundle().putString("url", TextUtils.isEmpty(object.optString("url")) ? "" : object.optString("url") +
                                    (object.optString("url").contains("?") ? "&" : "?") + "telephoneNo=" + User.getUserFromDb().uid);
                            textSliderView.getBundle().putString("title", object.optString("title"));
                            mSliderLayout.addSlider(textSliderView);
                        }
                        // Indicator and description animation are set once, after every slide has
                        // been added.
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                        // With zero or one slide there is nothing to rotate, so auto-cycling is
                        // stopped.
                        if (jsonArray.length() <= 1) {
                            mSliderLayout.stopAutoCycle();
                        }
                    } else {
                        ToastUtil.show(getActivity(), "" + response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecyclerView() {
        // Four columns, so the sixteen entries fill four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(new LSServiceAdapter(getActivity()));
    }

    /**
     * Inner holder that keeps the icon, the label and the clickable container of one grid cell.
     */
    public class LSServiceViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public LinearLayout ll;


        public LSServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Grid adapter built on the parallel arrays items and resIds, indexed by position. The count
     * comes from items, so an added entry needs a label, an icon and a switch case at the same
     * index.
     */
    private class LSServiceAdapter extends RecyclerView.Adapter<LSServiceViewHolder> {

        /**
         * Order matters: each index here matches the icon at the same index in resIds and the case
         * with that number in the click switch.
         */
        private String[] items = new String[]{"小区概况", "通知公告", "报修服务", "表扬物业", "投诉建议", "费用缴纳", "装修管理", "服务明星",
                "便民电话", "智能家居", "有问必答", "新风系统", "天使之眼", "人脸识别", "五好幸福家","志愿公益"};

        private int[] resIds = new int[]{R.mipmap.ic_house_situation, R.mipmap.ic_house_notice,
                R.mipmap.ic_house_repair, R.mipmap.ic_house_praise, R.mipmap.ic_house_complain,
                R.mipmap.ic_house_pay, R.mipmap.ic_house_build, R.mipmap.ic_house_star,
                R.mipmap.ic_house_tel, R.mipmap.ic_house_smart, R.mipmap.ic_house_question,
                R.mipmap.ic_house_xinfeng, R.mipmap.ic_house_angel, R.mipmap.ic_house_head, R.mipmap.ic_home_family,
                R.mipmap.ic_home_public};

        /**
         * Used to read the stored project id when building entry links.
         */
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;

        public LSServiceAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public LSServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_ls_service, viewGroup, false);
            return new LSServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LSServiceViewHolder lsServiceViewHolder, final int position) {
            // The same position indexes both arrays, which therefore must have equal length.
            lsServiceViewHolder.icon.setImageResource(resIds[position]);
            lsServiceViewHolder.text.setText(items[position]);

            // A new listener is set on every bind and captures that bind's position, which the
            // switch maps to a target.
            lsServiceViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Most cases return early when openCompleteInfoIfNeeded has opened the
                    // completion page; entries 0, 9, 11 and 14 skip that check.
                    switch (position) {
                        case 0:
                            Bundle bundle0 = new Bundle();
                            bundle0.putString("title", "小区概况");
                            // Opens the project overview web page, with the stored project id
                            // appended as id.
                            bundle0.putString("url", "http://203.0.113.10:9906/News/ProjectView.aspx?id=" + PreferenceManager.getXMID(mContext));
                            goToWithData(DefaultWebViewActivity.class, bundle0);
                            break;

                        case 1:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("title", "通知公告");
                            // The notice list page gets a fixed type plus the project id and the
                            // user key in its query.
                            bundle1.putString("url", "http://203.0.113.10:9906/Notice/default.aspx?type=3"
                                    + "&xmid=" + PreferenceManager.getXMID(mContext) + "&ukey=" + User.getUserFromDb().uid);
                            goToWithData(DefaultWebViewActivity.class, bundle1);
                            break;

                        case 2:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("title", "报修服务");
                            goToWithData(RepairActivity.class, bundle2);
                            break;

                        case 3:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("title", "表扬物业");
                            goToWithData(PraiseActivity.class, bundle3);
                            break;

                        case 4:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle4 = new Bundle();
                            bundle4.putString("title", "投诉建议");
                            goToWithData(ComplainActivity.class, bundle4);
                            break;

                        case 5:
                            if (openCompleteInfoIfNeeded()) return;
                            // Payment is not opened directly: the server first checks the user's
                            // payment status, and the result decides whether PaymentActivity
                            // opens.
                            AsyncHttpHelper.get("/api/get_checkUserstatus.ashx?t=payment&ukey=" + User.getUserFromDb().uid, null, new HandyResponseHandler() {
                                @Override
                                public void onResponseString(String responseString) {
                                    // Left null when the body is not valid JSON, so the check
                                    // below ends the click silently.
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(responseString);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObject == null) return;
                                    // Code 1 opens payment; any other code shows the server
                                    // message in a dialog that can only be closed with its confirm
                                    // button.
                                    if (jsonObject.optInt("code") == 1) {
                                        Bundle bundle5 = new Bundle();
                                        bundle5.putString("title", "费用缴纳");
                                        goToWithData(PaymentActivity.class, bundle5);
                                    } else {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.hint)
                                                .setMessage(jsonObject.optString("message"))
                                                .setPositiveButton(R.string.confirm, null)
                                                .setCancelable(false)
                                                .show();
                                    }
                                }
                            });
                            break;


                        case 6:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle6 = new Bundle();
                            bundle6.putString("title", "装修管理");
                            goToWithData(BuildManageActivity.class, bundle6);
                            break;

                        case 7:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle7 = new Bundle();
                            bundle7.putString("title", "服务明星");
                            goToWithData(ServiceStarActivity.class, bundle7);
                            break;

                        case 8:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle8 = new Bundle();
                            bundle8.putString("title", "便民电话");
                            bundle8.putString("url", "http://203.0.113.10:9906/other/tellist.aspx?ukey=" + User.getUserFromDb().uid);
                            goToWithData(DefaultWebViewActivity.class, bundle8);
                            break;

                        case 9:
                            // A launch intent comes back only when the other app is installed;
                            // otherwise the user is offered its download page.
                            Intent intentjiaweishi = getActivity().getPackageManager().getLaunchIntentForPackage("com.boer.jiaweishi");
                            if (intentjiaweishi != null) {
                                startActivity(intentjiaweishi);
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("您的手机并未安装智能家居APP，是否下载？")
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // ACTION_VIEW on a web address lets the system open
                                                // it in a browser.
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.boericloud.com:18082/ICasa/download/index.html"));
                                                startActivity(viewIntent);
                                            }
                                        })
                                        .show();
                            }
                            break;

                        case 10:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle10 = new Bundle();
                            bundle10.putString("title", "有问必答");
                            goToWithData(YWBDActivity.class, bundle10);
                            break;

                        case 11:
                            // Here the launch intent only tests that the app is installed; the
                            // intent actually started names one activity of that app explicitly.
                            Intent in = getActivity().getPackageManager().getLaunchIntentForPackage("com.jinchun.smartbreath.app");
                            if (in != null) {
                                final Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName componentName = new ComponentName("com.jinchun.smartbreath.app",
                                        "com.jinchun.smartbreath.app.ui.activity.AtmenActivity");
                                intent.setComponent(componentName);
                                startActivity(intent);
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("您的手机并未安装新风系统APP，是否下载？")
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the app's download page in a browser when
                                                // the user confirms.
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.jinchun.smartbreath.app"));
                                                startActivity(viewIntent);
                                            }
                                        })
                                        .show();
                            }
                            break;

                        case 12:
                            if (openCompleteInfoIfNeeded()) return;
                            // The screen title passed here differs from the grid label of this
                            // entry.
                            Bundle bundle9 = new Bundle();
                            bundle9.putString("title", "视频通道");
                            goToWithData(VideoMonitorActivity.class, bundle9);
                            break;

                        case 13:
                            if (openCompleteInfoIfNeeded()) return;
                            // Face registration is offered only when the cached user's xmid equals
                            // one fixed project id; other users get an alert.
                            if (user.xmid.equals("58")) {
                                // The generated dispatcher checks camera and storage permissions
                                // and then calls pickPhotoDialog, showWhy, denied or notAsk.
                                LSServiceFragmentPermissionsDispatcher.pickPhotoDialogWithPermissionCheck(LSServiceFragment.this);
                            }else {
                                Utils.showAlert(getActivity(),"该园区暂未开通人脸识别功能！");
                            }
                            break;

                        case 14:
                            // Opens a fixed web page without the profile-completion check.
                            Bundle bundle11 = new Bundle();
                            bundle11.putString("title", "五好幸福家");
                            bundle11.putString("url", "http://203.0.113.10:9906/News/news5");
                            goToWithData(DefaultWebViewActivity.class, bundle11);
                            break;

                        case 15:
                            if (openCompleteInfoIfNeeded()) return;
                            Bundle bundle12 = new Bundle();
                            bundle12.putString("title", "志愿公益");
                            goToWithData(PublicWelfareActivity.class, bundle12);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    /**
     * Reached only through the dispatcher once all three permissions are granted; offers the
     * camera or the gallery as the photo source.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示:")
                .setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both choices need external storage, so without it the dialog only shows
                        // a toast and starts nothing.
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Index 0 is the camera item and index 1 the gallery item of the list
                        // above.
                        if (which == 0) {
                            mAvatarUtils.intentToCapture();
                        } else if (which == 1) {
                            mAvatarUtils.intentToGallery();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the avatar helper, and the crop callback that starts the upload is
        // registered on each call; super still runs so the base fragment also sees every result.
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {
                // A missing crop file means no picture was chosen, so nothing is uploaded.
                if (!cropPhotoFile.exists()) {
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Any exception while reading or encoding the file ends in a read-failure
                    // toast and no upload.
                    Uri uri = Uri.fromFile(cropPhotoFile);
                    Utils.getBitmapFromUri(uri, getContext());
                    String base64Img = Utils.fileToBase64(cropPhotoFile);
                    uploadAvatarFile(base64Img);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatarFile(String base64Img) {
        // Sends the user's name, phone, address and Base64 face image to the face service.
        RequestParams params = new RequestParams();
        params.put("org_id", "YOUR_ORG_ID");
        params.put("user_name", user.name);

        // Uses the phone number if the user has one and falls back to the uid otherwise.
        if (!TextUtils.isEmpty(user.tel)) {
            params.put("user_tel", user.tel);
        } else {
            params.put("user_tel", user.uid);
        }
        // Joins building, unit and room with dashes; for example "3", "2" and "501" give
        // "3-2-501".
        params.put("remark", user.ldbh + "-" + user.unitid + "-" + user.roomid);
        // Carriage returns and line feeds are removed, so the image is sent as one continuous
        // Base64 string even if the encoder wrapped its lines.
        params.put("head_img", base64Img.replace("\r", "").replace("\n", ""));
        // Sends the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);


        // The handler shows an uploading progress message while the request runs.
        AsyncHttpHelper.post("http://iot.sdses.com/s23/rest/guest_extra/v1/add_user",
                params, new ProgressResponseHandler(getActivity(), "正在上传...") {
                    @Override
                    public void onResponseString(String responseString) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            // "rst" equal to "0" counts as success; any other value shows the
                            // returned message.
                            if (response.optString("rst").equals(("0"))) {
                                Toast.makeText(getActivity(), "提交成功...", Toast.LENGTH_LONG).show();
                            } else {
                                String message = response.optString("message");
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

    }


    //个人信息未完善时跳转到完善页面并返回true
    boolean openCompleteInfoIfNeeded() {
        // STATE -1 marks an incomplete profile. The completion page is then opened for a result
        // with request code HomeActivity.WANSHAN, and true tells the caller to stop. Any other
        // state returns false and the entry opens normally.
        if (User.getUserFromDb().STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, HomeActivity.WANSHAN);
            return true;
        } else
            return false;
    }

    /**
     * Called by the dispatcher when the user denies any of the three permissions this time.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        ToastUtil.show(getActivity(), "无此权限将导致无法选择图片");
    }

    /**
     * Called when the user has chosen never to be asked again, so the system prompt can no longer
     * appear.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法选择图片");
    }

    /**
     * Shows why the permissions are needed; only the acknowledge button goes on to the system
     * prompt through request.proceed().
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage("需要提供此权限才可选择图片")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.proceed();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the generated dispatcher, which is what continues the face
        // flow after the permission prompt.
        LSServiceFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
