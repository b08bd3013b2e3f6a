/*
 * Posts a titled message with optional images. It loads the list of post types from the server and
 * lets the user pick one. It then sends the title and content and, after the server replies with a
 * target id, uploads each selected image against that id. Picture selection comes from the
 * superclass: its mSelectPath list decides how many files go up, and its isYuantu flag decides
 * whether each file is compressed first. mTypeList and mCurrentPosition are shared by the type
 * loader, the type picker and the post, which sends the id of the entry at mCurrentPosition.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ImageCompressUtils;
import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFragment2 extends MainFragment {
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    private ProgressDialog mProgressDialog;
    private static final String TAG = "CameraFragment";
    private Button mButton;
    private TextView mTypeTev;
    /**
     * Index into mTypeList of the chosen type. It is set to 0 when the list loads and to the
     * tapped item in the picker.
     */
    private int mCurrentPosition;
    private EditText mContentEdit;
    private EditText mTitleEdit;
    /**
     * Null until fillDataFromNet gets a valid reply. The picker and the post both check it before
     * indexing.
     */
    private List<Type> mTypeList;
    private int photoCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before fillDataFromNet, because its response handler writes the
        // first type into mTypeTev.
        initViews();
        mProgressDialog = new ProgressDialog(getActivity());
        fillDataFromNet();

    }

    private void initViews() {
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mContentEdit = (EditText) getView().findViewById(R.id.content);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types arrive asynchronously, so a tap before the request finishes, or after it
                // fails, only shows a toast.
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_LONG).show();
                    return;
                }
                final String[] arr = new String[mTypeList.size()];//设置AlertDialog的标题类别
                for (int i = 0; i < mTypeList.size(); i++) {
                    arr[i] = mTypeList.get(i).title;
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选择类型:")
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the 投诉建议 entry opens ComplainActivity with that title
                                // instead of selecting it. The shown type and mCurrentPosition
                                // stay unchanged.
                                if (arr[which].equals("投诉建议")) {
                                    Intent intent = new Intent(getActivity(), ComplainActivity.class);
                                    intent.putExtra("title", "投诉建议");
                                    startActivity(intent);
                                } else {
                                    mTypeTev.setText(arr[which]);
                                    mCurrentPosition = which;//记录当前选中type对应mTypeList集合下标
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs each selected path. The images themselves are sent after the text post
                // succeeds.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }
                // Title and content are both required, but the type is not checked. With no loaded
                // types the post goes out without bordid.
                if (TextUtils.isEmpty(mTitleEdit.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_LONG).show();
                    return;
                }
                uploadDataFromNet();
            }
        });
    }

    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;


    /**
     * Fetches the post types with a GET and no params. On a valid reply it stores the list and
     * preselects its first entry. A parse failure returns silently, and an invalid reply shows the
     * server's message.
     */
    private void fillDataFromNet() {
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null,
                new ProgressResponseHandler(getActivity()) {
                    @Override
                    public void onResponseString(String responseString) {
                        Log.d(TAG, "" + responseString);
                        Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                        if (typeResult == null) {
                            //parse wrong
                            return;
                        }
                        if (!typeResult.isValid()) {
                            Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        mTypeList = typeResult.list;
                        // A null or empty list leaves the type label and mCurrentPosition as they
                        // were.
                        if (mTypeList != null && mTypeList.size() > 0) {
                            mTypeTev.setText(mTypeList.get(0).title);
                            mCurrentPosition = 0;
                        }
                    }
                });
    }

    //内部类type
    public class Type {
        public String title;
        public String id;
        public String name;

        /**
         * Reply wrapper. BaseModel supplies isValid and message, and the JSON "result" array is
         * mapped onto list.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }

    /**
     * Sends the text part of a post: the user's uid, the xmid from PreferenceManager, the title,
     * the content and, when types exist, the chosen type's id. A reply with code "1" yields a
     * targetid, and every selected image is then uploaded against it.
     */
    private void uploadDataFromNet() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // Without this guard mTypeList.get would fail on a null or empty list. In that case bordid
        // is simply left out.
        if (mTypeList != null && mTypeList.size() > 0) {
            params.put("bordid", mTypeList.get(mCurrentPosition).id);//设置类型所对应id
        }
        params.put("title", title);
        params.put("content", content);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    JSONObject response = new JSONObject(responseString);
                    // optString turns a numeric code into text, so both "1" and 1 in the reply
                    // count as success.
                    if ("1".equals(response.optString("code"))) {
                        JSONArray jsonArray = response.optJSONArray("result");
                        String targetid = "";
                        // Each pass overwrites targetid, so with several result entries the last
                        // entry's targetid is used. With an empty array it stays "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            targetid = jsonArray.getJSONObject(i).optString("targetid");//返回数据的中的targetid
                        }

                    // The text is posted before any image because each image upload needs the
                    // targetid from this reply.
                    int size = mSelectPath.size();

                    // With no images the post is complete here, so success is reported now.
                    // Otherwise each image upload reports its own outcome.
                    if (size == 0) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.cancel();
                        }
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                    } else {
                        photoCount=size-1;
                        // When isYuantu is true the files go up as picked. Otherwise
                        // ImageCompressUtils.getFile produces a file for each path, and that
                        // file's absolute path is uploaded instead.
                        if (isYuantu) {
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                final String filePath = mSelectPath.get(i);
                                // Uploads start one after another without waiting for each other.
                                // Three images give three concurrent requests, three progress
                                // dialogs and up to three success toasts.
                                uploadFilesWithIon(targetid, filePath);

                                Log.d(TAG, targetid + "....." + filePath);
                            }
                        } else {
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                final String filePath = mSelectPath.get(i);
                                final File compressFile = ImageCompressUtils.getFile(getActivity(), filePath);
                                String compressPath = compressFile.getAbsolutePath();
                                uploadFilesWithIon(targetid, compressPath);
                                Log.d(TAG, "压缩后的+++" + targetid + "....." + compressPath);
                            }
                        }
                    }
            }else {
                            // Any code other than "1" shows the server's message. If the reply has
                            // no message field, optString gives "" and the toast is blank.
                            String message = response.optString("message");
                            Toast.makeText(getActivity(),""+message, Toast.LENGTH_LONG).show();
                    }

        }catch (JSONException e) {
                    // Malformed JSON, or a failing getJSONObject in the targetid loop, ends up
                    // here and is shown as a send failure.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "发送失败...", Toast.LENGTH_LONG).show();
                }

    }

            @Override
            public void onResponseFailure(String responseString) {
                // The text post itself failed, so no image upload is attempted.
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });


    }

    private int threadCount = 0;

    /**
     * Sends one file as the multipart field LinqBbsImg together with ukey, xmid and targetid,
     * which ties the image to the post made in uploadDataFromNet. Ion is bound to this fragment
     * and feeds upload progress straight into the horizontal dialog.
     */
    private void uploadFilesWithIon(String targetid, String filePath) {
        // A new dialog per call, so parallel uploads each show their own progress.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        Ion.with(this)
                .load("POST", "http://203.0.113.10:9906/Account/UserUpload.ashx")
                .setLogging("Ion", Log.VERBOSE)
                .uploadProgressDialog(progressDialog)//显示文件上传进度
                .setMultipartParameter("ukey", User.getUserFromDb().uid)
                .setMultipartParameter("xmid", PreferenceManager.getXMID(getActivity()))
                .setMultipartParameter("targetid", targetid)
                .setMultipartFile("LinqBbsImg", "application/octet-stream", new File(filePath))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "onCompleted  result=" + result);
                        // The dialog is closed before the result is checked, so it goes away on
                        // every outcome.
                        progressDialog.cancel();
                        // Success is judged only from the parsed reply, and e is not inspected. A
                        // null parse shows the network toast, and an invalid reply shows the
                        // server's message.
                        BaseModel reply = GsonUtils.fromJson(result, BaseModel.class);
                        if (reply == null || !reply.isValid()) {
                            Toast.makeText(getActivity(), reply == null ? "请检查网络连接..." : "" + reply.message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();//图片上传
                    }
                });
    }

}
