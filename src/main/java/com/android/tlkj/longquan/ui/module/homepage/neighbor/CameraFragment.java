/*
 * Lets a user write a neighbourhood post with optional pictures. On start it fetches the list of
 * post types, shows the first in the type label, and lets the user pick another from a dialog.
 * Commit posts the title, content and chosen type id. A success reply yields a target id, and each
 * selected image path is then uploaded to that id as its own multipart request, compressed first
 * unless isYuantu is set. The uploads share the threadCount and photoCount counters, and the host
 * activity is finished once the last upload succeeds, or right after the post when no images were
 * selected.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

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

/**
 * Relies on MainFragment for mSelectPath, the list of chosen image paths, and for the isYuantu
 * flag that decides whether those files are compressed before upload.
 */
public class CameraFragment extends MainFragment {
    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    private TextView mTypeTev;
    private Button mButton;

    /**
     * Index into mTypeList of the chosen type. It is set to 0 when the types load, set to the
     * dialog's index when the user picks, and read when the bordid is posted.
     */
    private int mCurrentPosition;

    /**
     * Number of image uploads that have succeeded so far in the current batch. It is reset to 0
     * before each batch and compared with photoCount in uploadFilesWithIon.
     */
    private int threadCount = 0;

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    private static final String TAG = "CameraFragment";

    /**
     * Image count minus one, so the success that arrives when threadCount already equals it is the
     * last one.
     */
    private int photoCount;


    private List<Type> mTypeList;
    /**
     * Created in onActivityCreated. The post handlers cancel it only when it is showing.
     */
    private ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through getView(), which onCreateView has already supplied. The
        // types fetch starts afterwards so that its callback can write into mTypeTev.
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
                // mTypeList stays null until fillDataFromNet succeeds, so the picker refuses to
                // open before then.
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Titles are copied in list order, so the dialog's index `which` is also a valid
                // index into mTypeList.
                final String[] arr = new String[mTypeList.size()];
                for (int i = 0; i < mTypeList.size(); i++) {
                    arr[i] = mTypeList.get(i).title;
                }

                new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(
                        arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the "投诉建议" entry opens ComplainActivity instead of
                                // selecting it, so the label and mCurrentPosition keep their
                                // earlier values.
                                if (arr[which].equals("投诉建议")) {
                                    Intent intent = new Intent(getActivity(), ComplainActivity.class);
                                    intent.putExtra("title", "投诉建议");
                                    startActivity(intent);
                                    return;
                                }
                                mTypeTev.setText(arr[which]);
                                mCurrentPosition = which;
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0;i<mSelectPath.size();i++){
                    String url= mSelectPath.get(i);
                    Log.d(TAG, "path=" + url);
                }

                // Only title and content are required. The type is not checked, because
                // uploadDataFromNet leaves out bordid when no types were loaded.
                if (TextUtils.isEmpty(mTitleEdit.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadDataFromNet();
            }
        });

    }


    private void fillDataFromNet() {
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                Log.d(TAG, "" + responseString);
                // A null parse result is ignored without any message, and an invalid one toasts
                // the server's message. The first type is preselected only when the list is
                // non-empty.
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                if (typeResult != null) {
                    if (typeResult.isValid()) {
                        mTypeList = typeResult.list;
                        if (mTypeList != null && mTypeList.size() > 0) {
                            mTypeTev.setText(mTypeList.get(0).title);
                            mCurrentPosition = 0;
                        }
                    } else {
                        Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void uploadDataFromNet() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // mCurrentPosition indexes the same list the dialog was built from, so the id sent matches
        // the title shown.
        if (mTypeList != null && mTypeList.size() > 0) {
            params.put("bordid", mTypeList.get(mCurrentPosition).id);
        }
        params.put("title", title);
        params.put("content", content);

        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // The reply can arrive after the fragment's view is gone, and in that case nothing
                // is touched.
                if (getView() == null) return;
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    // Code "1" means the post was created. Any other code toasts the server's
                    // message.
                    if (jsonObject.optString("code").equals("1")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        // Each result entry overwrites targetId, so the last entry's targetid is
                        // the one used. With an empty array it stays the empty string.
                        String targetId = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            targetId = item.optString("targetid");
                        }
                        // With no selected images the post is complete, so the dialog is closed
                        // and the activity finished here.
                        int uploadCount=mSelectPath.size();
                        if (uploadCount == 0) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                            }
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }else {
                            // Worked example: with 3 images, photoCount is 2. Successes move
                            // threadCount from 0 to 1 and then to 2, and the third success sees 2
                            // == 2 and finishes the activity.
                            photoCount = uploadCount - 1;
                            threadCount = 0;
                            if (isYuantu){
                                for (int i=0;i<mSelectPath.size();i++) {
                                    String file=mSelectPath.get(i);
                                    uploadFilesWithIon(targetId,file);
                                    Log.d(TAG,targetId+"....."+file);

                                }
                            }else {
                                for (int i=0;i<mSelectPath.size();i++) {
                                    String file = mSelectPath.get(i);
                                    // Each path is replaced by the absolute path of the file
                                    // ImageCompressUtils.getFile returns, and that file is what
                                    // gets uploaded.
                                    file = ImageCompressUtils.getFile(getActivity(), file).getAbsolutePath();
                                    uploadFilesWithIon(targetId, file);
                                    Log.d(TAG, "压缩后的+++" + targetId + "....." + file);
                                }
                            }
                        }
                    } else {
                        String msg = jsonObject.optString("message");
                        Toast.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "发送失败...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                // A failed request toasts a network hint and closes the shared dialog only if it
                // is showing.
                if (getView() == null) return;
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }

            }
        });

    }

    /**
     * 发送
     *
     * @param targetId
     * @param file
     */
    private void uploadFilesWithIon(final String targetId, String file) {

        // Each file gets its own horizontal progress dialog. Ion updates it as the multipart body
        // is sent, and it is cancelled when the request completes, whatever the outcome.
        final ProgressDialog uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.show();
        // The request is bound to this fragment through Ion.with(this). The targetid part ties the
        // image to the post created in uploadDataFromNet.
        Ion.with(this)
                .load("POST", "http://203.0.113.10:9906/Account/UserUpload.ashx")
                .setLogging("Ion", Log.VERBOSE)
                .uploadProgressDialog(uploadDialog)
                .setMultipartParameter("ukey", User.getUserFromDb().uid)
                .setMultipartParameter("xmid", PreferenceManager.getXMID(getActivity()))
                .setMultipartParameter("targetid", targetId)
                .setMultipartFile("LinqBbsImg", "application/octet-stream", new File(file))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Log.d(TAG, "onCompleted  result=" + result);

                uploadDialog.cancel();

                // A transport error (e is non-null) or an unparsable body both give a null reply
                // and the network toast, while a parsed but invalid reply shows its own message.
                // In every failure case the counter is not advanced.
                BaseModel reply = e == null ? GsonUtils.fromJson(result, BaseModel.class) : null;
                if (reply == null || !reply.isValid()) {
                    Toast.makeText(getActivity(), reply == null ? "请检查网络连接..." : reply.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Completion is judged by how many uploads have succeeded, not by their order, so
                // uploads may finish in any sequence.
                if (threadCount == photoCount) {
                    Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    threadCount++;
                }

            }
        });
    }


    /**
     * A post type as parsed from the types endpoint. Its title is shown in the picker and its id
     * is sent as bordid.
     */
    public class Type {



        /**
         * Gson wrapper that maps the "result" array onto list. The isValid check and message come
         * from BaseModel.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }

        public String id;
        public String name;
        public String title;
    }

}
