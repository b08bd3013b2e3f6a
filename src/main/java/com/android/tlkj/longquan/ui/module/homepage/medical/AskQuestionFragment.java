/*
 * Collects a question text and the selected images, posts the text first, then uploads each image
 * against the ID the server returns. onViewClicked validates the text and asks for confirmation.
 * uploadData sends the question and starts the image uploads, and uploadFiles sends one image per
 * call. The uploads run side by side and share photoCount and threadCount, which decide when the
 * last success closes the activity. Without images, the activity closes as soon as the question is
 * accepted.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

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
import android.widget.Button;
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

public class AskQuestionFragment extends MainFragment {
    @BindView(R.id.et_question)
    EditText etQuestion;
    @BindView(R.id.btn_commit)
    Button btnCommit;
    Unbinder unbinder;

    AskQuestionActivity askQuestionActivity;
    /**
     * Index of the last image, that is, the number of selected images minus one. It is set before
     * the uploads start.
     */
    private int photoCount;// 图片数量减一
    /**
     * Successful uploads counted so far, reset to 0 for each submission. It is compared with
     * photoCount to detect the final success.
     */
    private int threadCount = 0;// 完成多少个图片

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_question, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast makes this fragment usable only inside AskQuestionActivity. Any other host
        // throws ClassCastException on attach.
        askQuestionActivity = (AskQuestionActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.btn_commit)
    public void onViewClicked() {
        // The text is trimmed, so input made only of spaces counts as empty.
        final String content = etQuestion.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            ToastUtil.show(getActivity(),"请输入问题描述");
            return;
        }

        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage("确定提交问题？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadData(content);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void uploadData(String Demons) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("Demons", Demons);

        AsyncHttpHelper.post("api/post_QAOnline.ashx", params, new ProgressResponseHandler(getActivity(),"正在提交...") {
            @Override
            public void onResponseString(String responseString) {
                // Stops if the view is gone, so a late reply does not touch a destroyed screen.
                if (getView() == null) return;
                if(TextUtils.isEmpty(responseString)) return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    if (jsonObject.optString("code").equals("1")){
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        // The ID stays empty if result holds no entries. If there are several, the
                        // loop keeps the last ID.
                        String id = "";
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            id = object.optString("ID");
                        }

                        int pictureSize = mSelectPath.size();
                        // With no images, the question alone completes the submission.
                        if(pictureSize == 0){
                            ToastUtil.show(getActivity(), "发送成功...");
                            getActivity().finish();
                            return;
                        }
                        // Example: three images give photoCount 2, and the upload that finds
                        // threadCount already at 2 closes the screen.
                        photoCount = pictureSize - 1;
                        threadCount = 0;

                        // When isYuantu is set, the files are sent as picked. Otherwise each one
                        // first goes through ImageCompressUtils, and the resulting file is
                        // uploaded.
                        if (isYuantu) {
                            for (int i=0; i<mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                uploadFiles(id, path);
                            }
                        } else {
                            for (int i=0; i<mSelectPath.size(); i++) {
                                String path = mSelectPath.get(i);
                                File file = ImageCompressUtils.getFile(getActivity(), path);
                                uploadFiles(id, file.getAbsolutePath());
                            }
                        }

                    }else {
                        String message = jsonObject.optString("message");
                        ToastUtil.show(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadFiles(String id, String fileName) {
        // Each call posts one file tied to the question through targetid. The calls are
        // independent and may finish in any order.
        RequestParams params = new RequestParams();
        params.put("uKey", User.getUserFromDb().uid);
        params.put("targetid", id);
        try {
            params.put("QAOnlineImg", new File(fileName), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened is skipped, and no request is sent for it.
            return;
        }
        // Lets the request body be resent if the client retries. The body goes as multipart form
        // data rather than as a JSON stream.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("图片上传失败",responseString);
                }
                // Each failed image shows its own toast, and the counter is not advanced.
                ToastUtil.show(getActivity(), "图片上传失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getView() == null) return;
                Log.e("图片上传成功",responseString);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    if (jsonObject.optString("code").equals("1")){
                        // Trace for three images: replies 1 and 2 raise threadCount from 0 to 2,
                        // and reply 3 sees 2 == photoCount and closes. Successes count the same in
                        // any order.
                        if(threadCount == photoCount){
                            ToastUtil.show(getActivity(), "发送成功...");
                            getActivity().finish();
                        }else {
                            threadCount ++;
                        }
                        Log.d("图片数量==","count="+threadCount);
                    }else {
                        // A code other than 1 shows the server message and does not advance the
                        // counter.
                        String message = jsonObject.optString("message");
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
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }
}
