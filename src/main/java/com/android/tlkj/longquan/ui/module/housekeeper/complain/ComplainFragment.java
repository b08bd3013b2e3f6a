/*
 * Builds a complaint form: once the host activity is created it wires up the views, then fetches
 * complaint types so the user can pick one, type a title and content, and commit. Committing posts
 * the text fields. On a success code it switches the host ComplainActivity to its second tab, then
 * uploads each selected image in its own request against the returned target id. The callbacks
 * share photoCount and threadCount to tell when the last image has succeeded, so the form can be
 * cleared. mCurrentPosition ties together the type dialog, the loaded list and the type id that
 * gets sent.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.complain;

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
import com.android.tlkj.longquan.util.GsonUtils;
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
 * 投诉主界面
 *
 */

public class ComplainFragment extends MainFragment {

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    private static final String TAG = ComplainFragment.class.getSimpleName();
    private Button mButton;
    private TextView mTypeTev;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    /**
     * Stays null until fillDataFromNet succeeds, which is why both the type dialog and the commit
     * button check it before use.
     */
    private List<Type> mTypeList;
    /**
     * One complaint type as parsed by Gson: name is shown in the picker and title hint, and id is
     * sent as the request's type.
     */
    public class Type {
        public String id;
        public String title;
        public String name;
        /**
         * Response wrapper whose JSON "result" array becomes list; isValid and message are checked
         * before the list is used.
         */
        public class TypeResult extends BaseModel{
            @SerializedName("result")
            public List<Type> list;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complain, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because the fillDataFromNet callback writes into mTitleEdit
        // and mTypeTev, which are only assigned there.
        initViews();
        fillDataFromNet();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ComplainActivity complainActivity;
    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if attached to any other activity; the reference is needed
        // after a successful commit to switch tabs.
        complainActivity = (ComplainActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Index into mTypeList of the chosen type: set to 0 after types load and to the tapped row in
     * the picker, then read on commit to get the type id.
     */
    private int mCurrentPosition;
    // 1 when the title / content field is non-empty
    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;
    private void initViews() {


        // getView only returns the inflated layout after onCreateView, which onActivityCreated
        // guarantees.
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mTypeList==null||mTypeList.size()==0){

                    Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
                    return;
                }
                // setItems needs a plain array, and building it in list order makes the dialog's
                // row index match the index in mTypeList.
                final String[] arr = new String[mTypeList.size()];
                for (int i = 0; i < mTypeList.size(); i++) {
                    arr[i] = mTypeList.get(i).name;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("选择类型:")

                        .setItems(arr,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                // Picking a row updates the hint and label and stores the index
                                // later used for the type id.
                                mTitleEdit.setHint(arr[which] + "标题");
                                mTypeTev.setText(arr[which]);
                                mCurrentPosition = which;
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();


            }
        });

        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {

                if(s.length()>0)
                {
                    mBtnCount1 = 1;
                }
                else
                {
                    mBtnCount1 = 0;
                }


                // Only the background changes. For example, title "a" with empty content gives
                // light gray, and typing into content then switches to the btn_exit drawable.
                if(mBtnCount1==1 && mBtnCount2==1){

                    mButton.setBackgroundResource(R.drawable.btn_exit);
                }else{
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {

                if(s.length()>0)
                {
                    mBtnCount2 = 1;
                }
                else
                {
                    mBtnCount2 = 0;
                }


                // Same test as the title watcher, so whichever field changes last sets the colour
                // from both flags.
                if(mBtnCount1==1 && mBtnCount2==1){

                    mButton.setBackgroundResource(R.drawable.btn_exit);
                }else{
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

                // Only logs the selected paths; the submit callback reads the list again later.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }
                // Either field empty or not, the click checks both fields itself and uploads only
                // when both have text and the types have loaded.
                if(TextUtils.isEmpty(mTitleEdit.getText().toString())||TextUtils.isEmpty(mContentEdit.getText().toString()))
                {
                    Toast.makeText(getActivity(),"地点或者内容不能为空...",Toast.LENGTH_SHORT).show();
                }
                else if(mTypeList==null||mTypeList.size()==0){
                    Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
                }
                else{

                    uploadDataFromNet();
                }

            }
        });

    }

    private void fillDataFromNet() {


        // Sends no parameters; on a usable response the callback replaces mTypeList wholesale.
        AsyncHttpHelper.get("api/get_SuggestionType.ashx",null,new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // A null parse result is skipped without any message.
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);

                if (typeResult != null) {
                    // An invalid result shows the server's message and leaves mTypeList
                    // unassigned, so the picker and commit keep reporting that no types are
                    // loaded.
                    if(!typeResult.isValid()) {
                        Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mTypeList = typeResult.list;
                    if(mTypeList!=null&&mTypeList.size() >0)
                    {
                        // Moves the first type whose name contains "建议" to index 0 so it becomes
                        // the default; e.g. [A, B建议, C] becomes [B建议, A, C]. The break right after
                        // the list changes stops the for-each iterator from advancing over the
                        // modified list.
                        for (Type type :mTypeList
                             ) {

                            if(type.name.contains("建议")){

                                mTypeList.remove(type);
                                mTypeList.add(0,type);
                                break;
                            }
                        }


                        // The default selection is whatever now sits at index 0, and
                        // mCurrentPosition is kept in step with it.
                        mTitleEdit.setHint(mTypeList.get(0).name+"标题");
                        mTypeTev.setText(mTypeList.get(0).name);
                        mCurrentPosition = 0;
                    }

                }

            }
        });

    }


    /**
     * photoCount holds the index of the last image (size minus one), and threadCount counts image
     * successes before the final one; uploadFiles compares the two to spot the last success.
     */
    private int photoCount;
    private int threadCount = 0;
    private void uploadDataFromNet() {

        final String title = mTitleEdit.getText().toString();
        final String content = mContentEdit.getText().toString();

        RequestParams params = new RequestParams();
        // The same ukey and xmid values are sent again with every image upload in uploadFiles.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid",PreferenceManager.getXMID(getActivity()));
        params.put("bordid","a2f4e8a0-c6fa-46d7-8ce9-1727e6edd311");
        // mCurrentPosition must be a valid index; the click handler only calls this method once
        // the list is non-empty.
        params.put("type",mTypeList.get(mCurrentPosition).id);
        params.put("title",title);
        params.put("content",content);

        AsyncHttpHelper.post("api/post_addSuggestionInfo.ashx", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                if (TextUtils.isEmpty(responseString))
                    return;

                try {

                    JSONObject response = new JSONObject(responseString);
                    if (response != null) {

                        String code = response.optString("code");
                        // Only the string code "1" counts as success; anything else shows the
                        // server's message.
                        if (code.equals("1")) {


                            // Success switches the host to its second tab before any image upload
                            // starts.
                            complainActivity.mCurrentPosition = 1;
                            complainActivity.mComplainBut.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                            complainActivity.mComplainListBut.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                           complainActivity.addFragment(1);

                            JSONArray jsonArray = response.optJSONArray("result");
                            String targetid = "";
                            // If the result array has several entries, the loop keeps the last
                            // targetid, and every image is attached to that id.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject job = jsonArray.getJSONObject(i);


                                targetid = job.optString("targetid");
                            }


                            int size = mSelectPath.size();
                            // With no images the form is cleared at once; otherwise clearing waits
                            // for the final image response.
                            if (size == 0) {
                                clearData();
                                Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // E.g. 3 images give photoCount 2. Each success either clears, if
                            // threadCount equals photoCount, or raises threadCount: 0 becomes 1, 1
                            // becomes 2, and the third success finds 2 equal to 2 and clears.
                            photoCount = size - 1;
                            threadCount = 0;
                            // When isYuantu is set the picked files are sent as they are;
                            // otherwise each is passed through ImageCompressUtils.getFile and the
                            // returned file's path is uploaded.
                            if (isYuantu) {

                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    final String filePath = mSelectPath.get(i);

                                    // Requests start in a loop without waiting on one another, so
                                    // responses can arrive in any order; only the count of
                                    // successes matters.
                                    uploadFiles(targetid, filePath);
                                }
                            } else {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String filePath = mSelectPath.get(i);
                                    // Each compressed copy is made inside this response callback,
                                    // one per image, before its upload starts.
                                    String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();


                                    uploadFiles(targetid, path);
                                }
                            }
                        } else {
                            //失败
                            String message = response.optString("message");
                            Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Any parse error here shows a generic failure toast, and no image upload has
                    // started yet.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "提交失败...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void uploadFiles(String targetId, String filePath) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetId);
        try {
            // The file goes in the multipart field "suggestimg"; a missing file logs the exception
            // and returns without sending a request.
            params.put("suggestimg",new File(filePath),"application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Lets the client resend the body if it retries, and keeps the request as form/multipart
        // encoding rather than JSON streaming.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // Responses that arrive after the fragment's view is gone are ignored, since
                // clearing and the toasts touch views and the activity.
                if (getView() == null) return;

                Log.e("图片上传结果====》", responseString);
                try {

                    JSONObject response = new JSONObject(responseString);
                    if (response != null) {

                        String code = response.optString("code");
                        if (code.equals("1")) {


                            // Equality means every earlier image has already succeeded, so this
                            // response is the final one.
                            if (threadCount == photoCount) {

                                clearData();
                                Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();

                            } else {
                                threadCount++;
                            }

                            Log.d(TAG, "count=" + threadCount);


                        } else {
                            //失败
                            String message = response.optString("message");
                            // A failed image shows the server message and does not raise
                            // threadCount.
                            Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();

                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Emptying both fields fires the watchers, which grey the button. mSelectPath is emptied and
     * handed back to mainGridAdapter, so the grid shows no images.
     */
    private void clearData() {
        mTitleEdit.setText("");
        mContentEdit.setText("");
        mSelectPath.clear();
        mainGridAdapter.setData(toImages(mSelectPath));
        mainGridAdapter.notifyDataSetChanged();
    }

}
