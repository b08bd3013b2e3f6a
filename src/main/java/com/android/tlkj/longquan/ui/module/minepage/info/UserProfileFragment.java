/*
 * Shows the stored user's profile as labelled rows and launches editors for the contact, email and
 * password rows, plus avatar selection. onActivityCreated binds the rows and fills them from
 * User.getUserFromDb. It also creates the AvatarUtils helper that onClick and onActivityResult
 * depend on. Avatar taps go through the PermissionsDispatcher helper, which runs pickPhotoDialog
 * only once camera and storage permissions are granted. The cropped image arrives through
 * onActivityResult and is uploaded. After an edit returns RESULT_OK or an upload succeeds,
 * updateUser logs in again with the stored uid and localPwd, replaces the stored user and
 * refreshes the rows.
 */
package com.android.tlkj.longquan.ui.module.minepage.info;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.view.EditInfoView;
import com.android.tlkj.longquan.util.AvatarUtils;
import com.android.tlkj.longquan.util.CircleTransformation;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 个人资料
 */
@RuntimePermissions
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for EditInfoActivity; onActivityResult refreshes the profile only when this
     * code comes back with RESULT_OK.
     */
    private static final int EDIT_INFO = 111;

    private EditInfoView mNameView;  //姓名
    private EditInfoView mScoreView; //积分
    private EditInfoView mAddressView;  //地址
    private EditInfoView mPwdView;  //密码
    private EditInfoView mContactView;  //联系方式
    private EditInfoView mEmailView;  //电子邮箱
    private EditInfoView mLdmctView;  //楼栋名称
    private EditInfoView mUnitcountView;  //楼栋单元号
    private EditInfoView mRoomidView;  //房间号

    private ImageView mAvatar;
    private View mAvatarView;
    /**
     * Created in onActivityCreated after the views are filled; it receives every activity result
     * so it can finish the camera, gallery and crop steps.
     */
    private AvatarUtils mAvatarUtils;   //头像拍照/选图工具

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views must be bound before setupUserData writes into them.
        initViews();
        setupUserData();

        mAvatarUtils = new AvatarUtils(this);

    }

    private void initViews() {
        mAvatarView = getView().findViewById(R.id.avatar_layout);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mNameView = (EditInfoView) getView().findViewById(R.id.name_layout);
        mScoreView = (EditInfoView) getView().findViewById(R.id.score_layout);
        mAddressView = (EditInfoView) getView().findViewById(R.id.address_layout);
        mPwdView = (EditInfoView) getView().findViewById(R.id.password_layout);
        mContactView = (EditInfoView) getView().findViewById(R.id.contact_layout);
        mEmailView = (EditInfoView) getView().findViewById(R.id.email_layout);
        mLdmctView = (EditInfoView) getView().findViewById(R.id.ldmc_layout);
        mUnitcountView = (EditInfoView) getView().findViewById(R.id.unitcount_layout);
        mRoomidView = (EditInfoView) getView().findViewById(R.id.roomid_layout);

        // These labels also serve as the "title" extra sent to EditInfoActivity, so the "联系方式"
        // text here is what gives the contact editor a numeric keyboard.
        mNameView.setName("姓名");
        mScoreView.setName("积分");
        mAddressView.setName("我的地址");
        mPwdView.setName("更改密码");
        mContactView.setName("联系方式");
        mEmailView.setName("邮箱");
        mLdmctView.setName("楼栋号");
        mUnitcountView.setName("单元号");
        mRoomidView.setName("房间号");

        // Every row gets this listener, but onClick acts only on the avatar, contact, email and
        // password rows; taps on the other rows do nothing.
        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        mScoreView.setOnClickListener(this);
        mAddressView.setOnClickListener(this);
        mPwdView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mEmailView.setOnClickListener(this);
        mLdmctView.setOnClickListener(this);
        mUnitcountView.setOnClickListener(this);
        mRoomidView.setOnClickListener(this);
        // With no stored user the avatar keeps its layout image and no load is started.
        if (User.getUserFromDb() == null) return;
        // The photo path from the user record is appended to the server base URL, scaled to the
        // menu avatar size, center-cropped and drawn as a circle.
        Picasso.with(getActivity())
                .load("http://203.0.113.10:9906/" + User.getUserFromDb().photo)
                .placeholder(R.drawable.img_circle_placeholder)
                .error(R.drawable.ic_launcher)
                .resize(
                        getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                        getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                .centerCrop()
                .transform(new CircleTransformation())
                .into(mAvatar);
    }


    private void setupUserData() {
        User user = User.getUserFromDb();
        if (user == null)
            return;

        // An empty photo path skips this load, so the avatar set in initViews stays.
        if (!TextUtils.isEmpty(user.photo)) {
            Picasso.with(getActivity())
                    .load("http://203.0.113.10:9906/" + User.getUserFromDb().photo)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_launcher)
                    .resize(
                            getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                            getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(mAvatar);
        }
        mNameView.setContent(user.name);
        mScoreView.setContent(user.Score);

        // The address joins xmmc, ldmc, unitid, the text "单元" and roomid with no separators; for
        // example "A", "3", "2" and "501" give "A32单元501".
        mAddressView.setContent(user.xmmc + user.ldmc + user.unitid + "单元" + user.roomid);
        // For a user whose xmmc is "游客", the address row shows only that value.
        if (user.xmmc.equals("游客")) {
            mAddressView.setContent(user.xmmc);
        }
        // The password row never shows a value; it only opens EditPwdActivity.
        mPwdView.setContent("");
        mContactView.setContent(user.tel);
        mEmailView.setContent(user.email);
        mLdmctView.setContent(user.ldmc);
        mUnitcountView.setContent(user.unitid);
        mRoomidView.setContent(user.roomid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_layout:
                // The PermissionsDispatcher helper requests the three permissions declared on
                // pickPhotoDialog and runs it only when they are granted; otherwise showWhy,
                // denied or notAsk handles the outcome.
                UserProfileFragmentPermissionsDispatcher.pickPhotoDialogWithPermissionCheck(this);
                break;

            case R.id.contact_layout:
                // The key becomes the request parameter name in EditInfoActivity.updateUserData,
                // for example "tel" for the contact row.
                intentToEditInfo(mContactView.getName(), mContactView.getContent(), "tel");
                break;


            case R.id.email_layout:
                intentToEditInfo(mEmailView.getName(), mEmailView.getContent(), "email");
                break;

            case R.id.password_layout:
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改密码");
                // Started without a request code, so a password change does not trigger the
                // EDIT_INFO refresh; EditPwdActivity sends the user to login instead.
                goToWithData(EditPwdActivity.class, bundle);
                break;
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The storage check comes before either choice, so with no card neither
                        // the camera nor the gallery is opened.
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // which is the list index: 0 for the first item ("相机") and 1 for the
                        // second ("图库").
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

    private void intentToEditInfo(String name, String content, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("content", content);
        bundle.putString("key", key);
        // EDIT_INFO is passed as the request code so that the edit result comes back to
        // onActivityResult.
        goToWithDataForResult(EditInfoActivity.class, bundle, EDIT_INFO);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UserFragment", "onActivityResult");
        // Every result goes to the avatar helper first, whatever its request code, so the helper
        // can process camera, gallery and crop results.
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        // The crop callback hands the cropped file to uploadAvatarFile.
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {
                uploadAvatarFile(cropPhotoFile);
            }
        });
        //修改信息
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_INFO) {
            // Logging in again with the stored uid and localPwd fetches the updated record,
            // because EditInfoActivity only reports success and does not return the new value.
            updateUser(getActivity(), User.getUserFromDb().uid, User.getUserFromDb().localPwd);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 上传头像
     */
    private void uploadAvatarFile(File file) {
        Log.d("uploadAvatarFile", "" + file.getAbsolutePath());
        // A missing file ends the upload before any request is built.
        if (!file.exists()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", 0);
        try {
            // The image is attached as a file part named faceimg; if the file is gone by now, the
            // FileNotFoundException branch skips the upload.
            params.put("faceimg", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity can be sent again if the client retries. Turning off the JSON
        // streamer keeps the request as multipart form data rather than a JSON body.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx",
                params,
                new ProgressResponseHandler(getActivity(), "正在上传...") {
                    @Override
                    public void onResponseString(String responseString) {
                        // The response can arrive after the view is destroyed; then nothing is
                        // shown and the stored user is not refreshed.
                        if (getView() == null) return;
                        Log.d("UserP", "" + responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            // optString returns an empty string for a missing code, so any
                            // response without code "1" counts as a failure.
                            if (response.optString("code").equals("1")) {
                                Toast.makeText(getActivity(), "修改成功...", Toast.LENGTH_SHORT).show();
                                //保存到数据库
                                updateUser(getActivity(), User.getUserFromDb().uid, User.getUserFromDb().localPwd);
                            } else {
                                String message = response.optString("message");
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, with no message to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 更新用户信息帐号密码不变
     */
    public void updateUser(final Context context, final String uid, final String pwd) {
        // Calls the login endpoint with the uid as both ukey and name and with the given password,
        // so the response carries the server's current copy of the user.
        RequestParams params = new RequestParams();
            params.add("ukey", uid);
            params.add("name", uid);
            params.add("pwd", pwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(context) {
            @Override
            public void onResponseString(String responseString) {
                // A null parse result is ignored, leaving the stored user and the rows unchanged.
                User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);

                if (userResult != null) {
                    if (userResult.isValid()) {

                        for (int i = 0; i < userResult.list.size(); i++) {
                            Log.d("", "uid=" + userResult.list.get(i).uid);
                            Log.d("", "name=" + userResult.list.get(i).name);
                            User user = userResult.list.get(i);
                            // province and city are read from the stored user before deleteUser
                            // runs in the same iteration, so they carry over. localPwd is set from
                            // pwd so the old-password check in EditPwdActivity still matches.
                            user.province = User.getUserFromDb().province;
                            user.city = User.getUserFromDb().city;
                            user.localPwd = pwd;
                            User.deleteUser();
                            user.save();
                        }
                        Log.d("", "db=" + User.getUserFromDb().name);

                        // The database is updated even when the view is gone; only the row refresh
                        // is skipped.
                        if (getView() == null) return;
                        setupUserData();//刷新数据
                    } else {
                        Toast.makeText(context, userResult.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Called by the dispatcher when the user refuses the request; only a toast is shown and the
     * photo dialog is not opened.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        ToastUtil.show(getActivity(), "无此权限将导致无法选择图片");
    }

    /**
     * Called when the user has chosen never to be asked again; an alert explains that images
     * cannot be picked.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法选择图片");
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage("需要提供此权限才可选择图片")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // proceed() asks the system for the permissions again, so pickPhotoDialog
                        // can still run after the explanation.
                        request.proceed();//再次执行请求
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to the dispatcher is what runs pickPhotoDialog, denied or notAsk
        // once the system prompt closes.
        UserProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(UserProfileFragment.this, requestCode, grantResults);
    }

}
