/*
 * Image picker that runs as a child of a RepairFragment and uploads the chosen images for a repair
 * request. Its commit button hands submission over to the parent's uploadDataFromNet.
 * startUploadFiles takes a target id, sends each picked image through uploadFiles, and opens the
 * repair records web page. photoCount and threadCount are reset for each batch; they let the last
 * successful response show the toast and call the parent's clearData.
 */
package com.android.tlkj.longquan.ui.fragment;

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
import com.android.tlkj.longquan.ui.module.housekeeper.repair.RepairFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.ImageCompressUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCameraFragment2 extends MainFragment {

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;

    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    private Button mCommitBut;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by this point, so the commit button can be looked up here.
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent fragment must be a RepairFragment; otherwise this cast fails.
                RepairFragment repairFragment = (RepairFragment) getParentFragment();
                repairFragment.uploadDataFromNet();
            }
        });
    }

    /**
     * Entry point for an upload batch, given the target id the images belong to.
     */
    public void startUploadFiles(String targetid) {
        int size = mSelectPath.size();
        // With no images there is nothing to send, so success is shown at once and no page is
        // opened.
        if(size == 0){
            Toast.makeText(getActivity(),"发送成功",Toast.LENGTH_SHORT).show();
        }else {
            photoCount = size - 1;
            // Resetting the counter keeps a new batch from inheriting the previous batch's count.
            threadCount = 0;
            // With isYuantu set, the files are uploaded as picked; otherwise each one is first
            // compressed through ImageCompressUtils.getFile.
            if (isYuantu) {
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String filePath = mSelectPath.get(i);
                    uploadFiles(targetid, filePath);
                    Log.d("phototest",filePath);
                }
            } else {
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String filePath = mSelectPath.get(i);
                    String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                    uploadFiles(targetid, path);
                    Log.d("压缩phototest",path);
                }
            }
            // Opens the records page as soon as the uploads are started, without waiting for them
            // to finish; the URL carries the user's uid.
            Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
            intent.putExtra("title", "我的报修记录");
            intent.putExtra("url", "http://203.0.113.10:9906/Repair/?ukey=" + User.getUserFromDb().uid);
            startActivity(intent);
        }
    }

    // photoCount is the index of the last image; threadCount counts finished uploads
    private int photoCount;
    private int threadCount = 0;

    /**
     * Sends one image as multipart form data under the field name repairimg, tied to targetid; a
     * missing file shows a toast and sends nothing.
     */
    public void uploadFiles(String targetid, String filePath) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);
        try {
            params.put("repairimg", new File(filePath), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "图片上传失败...", Toast.LENGTH_LONG).show();
            return;
        }
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {
                        // The response that finds threadCount equal to photoCount is treated as
                        // the last one. For two images, the first success moves the count from 0
                        // to 1, and the second shows the toast and calls the parent's clearData.
                        if(threadCount == photoCount){
                            Toast.makeText(getActivity(),"发送成功...",Toast.LENGTH_LONG).show();
                            RepairFragment repairFragment = (RepairFragment) getParentFragment();
                            repairFragment.clearData();
                        }else {
                            threadCount++;
                        }
                        Log.d("RepairCameraFragment", "count=" + threadCount);
                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
