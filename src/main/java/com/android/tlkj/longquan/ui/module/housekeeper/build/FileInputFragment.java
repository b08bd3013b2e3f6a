/*
 * Collects a text description and any selected images, then submits them in two stages. After the
 * user confirms a dialog, uploadData posts the text and reads back a target ID, and uploadFiles
 * then posts each image in its own request under that ID. The image list, the original-image flag
 * and the selection limit are fields inherited from the image-selector parent fragment. photoCount
 * and threadCount are shared by the upload callbacks to decide which successful response finishes
 * the host activity.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.build;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.util.ImageCompressUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileInputFragment extends MainFragment {
    @BindView(R.id.et_question)
    EditText etQuestion;
    Unbinder unbinder;
    FileInputActivity fileInputActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_file_input, container,false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the hosting activity is not a FileInputActivity,
        // so this fragment can only be attached to that activity.
        fileInputActivity= (FileInputActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The inherited selection limit is assigned after super.onActivityCreated returns, so any
        // value the parent sets during that call is replaced.
        super.onActivityCreated(savedInstanceState);
        //初始化默认选择图片的数量
        count=5;
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // The text is trimmed, so input made only of spaces counts as empty and is rejected with a
        // toast before any dialog or request appears.
        final String content=etQuestion.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(),"请输入资料说明");
            return;
        }
        // Nothing is sent until the user confirms; the cancel button only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage("确定提交资料？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadData(content);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }
    /**
     * Index of the last selected image, set to the image count minus one before the uploads start;
     * threadCount is compared against it to spot the final success.
     */
    private int photoCount;
    private void uploadData(String content) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("Contents",content);
        // The text is posted first because every image upload needs the ID the server returns for
        // it.
        AsyncHttpHelper.post("api/post_DecorateForm.ashx", params, new ProgressResponseHandler(getActivity(), "正在提交...") {
            @Override
            public void onResponseString(String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {//成功
                        JSONArray jsonArray = response.optJSONArray("result");
                        // If the result array holds several entries, each pass overwrites
                        // targetid, so the ID of the last entry is the one every image is attached
                        // to.
                        String targetid = "";
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject object = jsonArray.getJSONObject(k);
                            targetid = object.optString("ID");
                        }
                        int size = mSelectPath.size();
                        // With no images selected the submission is already complete, so the page
                        // closes at once.
                        if (size == 0) {
                            ToastUtil.show(getActivity(),"发送成功...");
                            getActivity().finish();
                            return;
                        }
                        photoCount=size-1;
                        // Either branch uploads every selected image in a separate request,
                        // started back to back without waiting for earlier ones. Only the file
                        // differs: the original path, or the path of the file that
                        // ImageCompressUtils.getFile returns.
                        if (isYuantu) {//使用原图
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                uploadFiles(targetid, path);

                            }
                        }else{
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                String filepath = ImageCompressUtils.getFile(getActivity(), path).getAbsolutePath();
                                uploadFiles(targetid, filepath);

                            }
                        }
                    } else {
                        String message = response.optString("message");
                        ToastUtil.show(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Counts successful image responses that did not close the page; together with photoCount it
     * decides which success ends the page.
     */
    private int threadCount=0;
    private void uploadFiles(String targetid, String path) {
        RequestParams params = new RequestParams();
        params.put("uKey", User.getUserFromDb().uid);
        params.put("targetid", targetid);
        // If the file cannot be opened, this image is skipped and no request is sent for it.
        try {
            File file = new File(path);
            params.put("DecorateForm", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The entity is marked repeatable so the HTTP client can resend the multipart body, and
        // the JSON streamer is turned off so the file goes as a normal multipart form part.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("图片上传失败====",String.valueOf(responseString));
                ToastUtil.show(getActivity(), "网络连接失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Responses that arrive after the fragment's view is gone are ignored, so no toast
                // or finish is attempted.
                if (getView() == null) return;
                super.onSuccess(statusCode, headers, responseString);
                Log.e("图片上传成功====",responseString);
                try {
                    JSONObject response = new JSONObject(responseString);
                     if (response.optString("code").equals("1")) {
                        // 最后一张图片上传成功后结束页面
                        if (threadCount==photoCount){
                            ToastUtil.show(getActivity(),"发送成功...");
                            getActivity().finish();
                        }else {
                            threadCount++;
                        }
                         Log.d("图片数量==","count="+threadCount);
                    } else {
                        // A server-side refusal shows its message and leaves threadCount
                        // unchanged, so the page stays open.
                        String message = response.optString("message");
                        ToastUtil.show(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so etQuestion no longer refers to the destroyed view.
        unbinder.unbind();
    }
}
