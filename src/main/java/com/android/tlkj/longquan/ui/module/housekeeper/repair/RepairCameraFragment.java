/*
 * Photo tab of the repair screen, built on the multi-image selector's MainFragment and reusing its
 * selected paths and grid adapter. Its commit button hands control to the parent RepairFragment,
 * which validates and posts the text form. When the server returns a target id, the parent calls
 * startUploadFiles, which sends each selected picture as its own asynchronous post tagged with
 * that id. The photoCount and threadCount fields track those responses so the finishing steps run
 * once, after the last success.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.ImageCompressUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCameraFragment extends MainFragment {

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    private Button mCommitBut;

    // Index of the last photo; uploads are done once threadCount reaches it
    private int photoCount;
    private int threadCount=0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent must be a RepairFragment. Posting the form there comes first because
                // its reply supplies the target id that the photos are uploaded against.
                RepairFragment parentFragment = (RepairFragment) getParentFragment();
                parentFragment.uploadDataFromNet();
            }
        });
    }

    public void startUploadFiles(String targetid){
        int length = mSelectPath.size();
        // With no photos there is nothing to wait for, so the success toast and the history page
        // come at once.
        if(length == 0){
            ToastUtil.show(getActivity(),"发送成功...");
            Intent it=new Intent(getActivity(), DefaultWebViewActivity.class);
            it.putExtra("title", "我的报修记录");
            it.putExtra("url", "http://203.0.113.10:9906/Repair/?ukey="+User.getUserFromDb().uid);
            startActivity(it);
            return;
        }
        // Both counters are reset before any request starts. With three photos, photoCount becomes
        // 2 and threadCount 0, so successful responses move threadCount 0→1→2 and the third
        // success finishes.
        photoCount = length-1;
        threadCount = 0;
        // When isYuantu is set, the files are sent as selected. Otherwise each path is first
        // passed through ImageCompressUtils.getFile and that file's path is sent.
        if (isYuantu){
            for (int i=0; i<mSelectPath.size();i++) {
                String path = mSelectPath.get(i);
                uploadFiles(targetid,path);
                Log.d("phototest", path);
            }
        }else {
            for (int i=0; i<mSelectPath.size();i++) {
                String path = mSelectPath.get(i);
                String compressedPath = ImageCompressUtils.getFile(getActivity(),path).getAbsolutePath();
                uploadFiles(targetid,compressedPath);
                Log.d("压缩phototest", compressedPath);
            }

        }
    }


    public void uploadFiles(String targetid,String path){
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid",PreferenceManager.getXMID(getActivity()));
        params.put("targetid",targetid);
        // A missing file is logged and skipped without a request, so it never produces a response
        // and never advances threadCount.
        try {
            params.put("repairimg",new File(path), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the client resend the body on retry. Turning off the JSON
        // streamer keeps the params as a form that can carry the file part.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String data) {
                // Responses can arrive after the view is gone; they are dropped so no Toast or
                // Activity call runs on a detached fragment.
                if (getView() == null) return;
                try {
                    JSONObject jb = new JSONObject(data);
                    if (jb.optString("code").equals("1")) {

                        // Only successful responses count. A code other than 1 shows the server's
                        // message and leaves threadCount unchanged.
                        if (threadCount == photoCount){
                            threadCount=0;
                            // Finishing clears this tab's selection and grid and the parent's text
                            // fields, then opens the history page.
                            clearData();
                            Toast toast=Toast.makeText(getActivity(),"发送成功...",Toast.LENGTH_LONG);
                            toast.show();//显示
                            Intent it=new Intent(getActivity(), DefaultWebViewActivity.class);
                            it.putExtra("title", "我的报修记录");
                            it.putExtra("url", "http://203.0.113.10:9906/Repair/?ukey="+User.getUserFromDb().uid);
                            startActivity(it);
                            RepairFragment parentFragment = (RepairFragment) getParentFragment();
                            parentFragment.clearData();
                        }else{
                            threadCount++;
                        }
                        Log.d("RepairCameraFragment","count="+threadCount);
                    }else{
                        String message=jb.optString("message");
                        Toast toast=Toast.makeText(getActivity(),""+message,Toast.LENGTH_LONG);
                        toast.show();//显示
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Empties the inherited selection list and pushes the empty list to the grid adapter so the
     * thumbnails disappear.
     */
    private void clearData(){
        mSelectPath.clear();
        mainGridAdapter.setData(toImages(mSelectPath));
        mainGridAdapter.notifyDataSetChanged();

    }



}
