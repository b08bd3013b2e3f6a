/*
 * Collects a title and content for a praise post, submits them to post_linqbbs_add, then uploads
 * each attached image against the targetid the server returns. Two text watchers keep one flag per
 * field and colour the commit button only when both fields are non-empty, while the click handler
 * checks both fields again before submitting. A post with no images opens PraiseHistoryActivity at
 * once. With images it sends one UserUpload request per path and opens history only when the
 * shared counters threadCount and photoCount show the last expected successful reply. Image paths
 * and the isYuantu switch come from the superclass MainFragment.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.praise;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.tlkj.longquan.util.ImageCompressUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表扬反馈
 */
public class PraiseFragment extends MainFragment {

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    private static final String TAG = "ComplainFragment";

    PraiseActivity praiseActivity;
    private TextView mTypeTev;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    /**
     * Type choices for the picker dialog; the dialog refuses to open while this is null or empty.
     */
    private List<Type> mTypeList;
    private Button mButton;
    /**
     * Index into mTypeList of the type last picked in the dialog.
     */
    private int mCurrentPosition;
    /**
     * mBtnCount1 and mBtnCount2 are 1 when the title and the content are non-empty; the button
     * turns colorPrimary only when both are 1.
     */
    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;
    /**
     * photoCount holds the index of the last image (selected count minus one), and threadCount
     * counts successful upload replies. A reply that finds threadCount equal to photoCount moves
     * the screen to history.
     */
    private int photoCount;
    private int threadCount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_praise, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a PraiseActivity; any other activity throws
        // ClassCastException here.
        praiseActivity = (PraiseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initViews reaches its views through getView(), which is only set after
        // onCreateView has returned.
        initViews();
    }

    private void initViews() {
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Names are copied in list order, so the dialog's which index is also the matching
                // mTypeList position.
                final String[] arr = new String[mTypeList.size()];

                for (int i = 0; i < mTypeList.size(); i++) {
                    arr[i] = mTypeList.get(i).name;
                }


                new AlertDialog.Builder(getActivity())
                        .setTitle("选择类型:")
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mTypeTev.setText(arr[which]);
                                mCurrentPosition = which;
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        });

        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher updates only its own flag but reads both, so typing in either field
                // recolours the button from the combined state.
                if (s.length() > 0) {
                    mBtnCount1 = 1;
                } else {
                    mBtnCount1 = 0;
                }
                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mBtnCount2 = 1;
                } else {
                    mBtnCount2 = 0;
                }
                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only logs the inherited selected paths; the upload itself happens after the post
                // succeeds.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }
                // The button stays clickable while grey, so emptiness is checked again here before
                // anything is sent.
                if (TextUtils.isEmpty(mTitleEdit.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                } else {
                    uploadDataFromNet();
                }
            }
        });
    }


    /**
     * Step one of submission. It posts title and content, and the success reply supplies the
     * targetid that every image upload in uploadFiles is attached to.
     */
    private void uploadDataFromNet() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // Fixed bordid literal, identical to the one PraiseHistoryActivity queries with, so new
        // posts land in the list it shows.
        params.put("bordid", "2015d357-c7ce-4804-81a1-12967b4147b8");
        params.put("title", title);
        params.put("content", content);

        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                // An empty reply ends processing with no message and no navigation.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                JSONObject response = null;
                try {
                    response = new JSONObject(responseString);
                    // A code of "1" means success; any other code shows the server's message field
                    // instead.
                    if(response.optString("code").equals("1")){
                        String targetid = "";
                        JSONArray jsonArray =  response.optJSONArray("result");
                        // targetid ends as the value from the last element of result; an empty
                        // array leaves it as "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            targetid = item.optString("targetid");
                        }
                        int size = mSelectPath.size();
                        if(size==0){
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getActivity(), PraiseHistoryActivity.class).putExtra("title", "历史记录"));
                            getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                            return;
                        }else{
                            // Counters are reset for this batch. Example with 3 images: photoCount
                            // = 2; replies see threadCount 0 and 1 and increment, and the third
                            // sees 2 == 2 and opens history.
                            photoCount = size-1;
                            threadCount = 0;
                        }
                        File  file;
                        // When isYuantu is true the paths are uploaded unchanged; otherwise each
                        // goes through ImageCompressUtils.getFile and the returned file's path is
                        // uploaded.
                        if(isYuantu){
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                uploadFiles(targetid,path);
                            }
                        }else{
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                file=ImageCompressUtils.getFile(getActivity(),path);
                                path= file.getAbsolutePath();
                                uploadFiles(targetid,path);
                            }
                        }
                    }else{
                        String message = response.optString("message");
                        Toast.makeText(getActivity(),""+message,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one image as LinqBbsImg with the user, project and targetid. All calls for a batch run
     * asynchronously and share the threadCount and photoCount fields, so reply order does not
     * matter, only the number of successful replies.
     */
    private void uploadFiles(String targetid,String path) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);

        File file;
        try {
            file = new File(path);
            // If the file cannot be opened, no request is sent and this image does not count
            // toward the total.
            params.put("LinqBbsImg", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Lets the loopj client resend the multipart body if it retries the request.
        params.setHttpEntityIsRepeatable(true);
        // Keeps the request as multipart form data rather than a streamed JSON body, as the file
        // part requires.
        params.setUseJsonStreamer(false);


        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // Replies arriving after the fragment's view is gone are dropped before they touch
                // the UI.
                if (getView() == null) return;
                JSONObject response = null;
                try {
                    response = new JSONObject(responseString);
                    if(response.optString("code").equals("1")){
                        // Only successful replies reach this check, so a failed upload shows its
                        // message and leaves threadCount unchanged.
                        if(threadCount==photoCount){
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getActivity(), PraiseHistoryActivity.class).putExtra("title", "历史记录"));
                            getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                        }else{
                            threadCount++;
                        }
                        Log.d(TAG,"count="+threadCount);
                    }else{
                        String message = response.optString("message");
                        Toast.makeText(getActivity(),""+message,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * One selectable type; name fills the picker dialog, and TypeResult wraps a list of them under
     * the JSON key result.
     */
    public class Type {
        public String title;
        public String id;
        public String name;

        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }

}
