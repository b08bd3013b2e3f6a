/*
 * Shows the videos of one study board. The board id and the header image name arrive as intent
 * extras; the image is loaded from the upload folder, and the video list is requested with the
 * user's ukey and the board id. videoCallback validates the reply and parses it into vList, which
 * the adapter displays. Tapping a row opens VideoPlayActivity with that video's fields plus the
 * whole vList.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VideoListBean;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends ToolbarActivity {

    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.lv_video)
    ListView lvVideo;
    /**
     * Set from the "bordId" extra that StudyCultureFragment passes, and sent as the bordId request
     * parameter.
     */
    private String bordId;
    /**
     * A file name that is appended to the upload folder address to form the header image address.
     */
    private String image;
    private VideoListAdapter videoListAdapter;
    private Map<String, String> vMap = new HashMap<>();
    /**
     * Declared as ArrayList so the whole list can be put into the bundle with putSerializable.
     */
    private ArrayList<VideoListBean> vList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ButterKnife.bind(this);
        bordId = getIntent().getStringExtra("bordId");
        image = getIntent().getStringExtra("image");
        initView();
        addListener();
    }

    private void initView() {
        // For example, an image extra of "a.jpg" gives .../UploadFiles/News/a.jpg.
        Utils.setImage(this, "http://203.0.113.10:9906/UploadFiles/News/" + image, ivImage);
        videoListAdapter = new VideoListAdapter(this);
        videoListAdapter.setData(vList);
        lvVideo.setAdapter(videoListAdapter);
        vMap.put("ukey", User.getUserFromDb().uid);
        vMap.put("bordId", bordId);
        startRequestTask("http://203.0.113.10:9906/api/get_StudyList.ashx", vMap, videoCallback);
    }

    private void addListener() {
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "传统文化学习");
                bundle.putString("VideoName", vList.get(position).getTitle());
                bundle.putString("VideoImage", vList.get(position).getPhoto());
                bundle.putString("VideoUrl", vList.get(position).getVideo());
                bundle.putString("content", vList.get(position).getContent());
                // The "bordId" key here carries the video's gxxtid, turned into text by appending
                // an empty string. It is not the board id this activity received.
                bundle.putString("bordId", vList.get(position).getGxxtid() + "");
                // The "score" extra is the video's getOptint value, passed as an int.
                bundle.putInt("score", vList.get(position).getOptint());
                // The full list is sent along with the tapped video's own fields.
                bundle.putSerializable("VideoList", vList);
                goToWithData(VideoPlayActivity.class, bundle);
            }
        });
    }

    private FutureCallback<String> videoCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                Log.e("视频列表数据=====》", result);
            // loadingDialog is dismissed before the result is examined, so every outcome below
            // closes it.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(VideoListActivity.this, R.string.failed_to_get_the_data);
                return;
            } else if (result == null) {
                ToastUtil.show(VideoListActivity.this, R.string.temporarily_no_data);
                return;
            } else {
                try {
                    // The parsed object is discarded. This only checks that the text is a JSON
                    // object, so malformed text gets the no-data toast instead of reaching Gson.
                    new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.show(VideoListActivity.this, R.string.temporarily_no_data);
                    return;
                }
                Gson gson = new Gson();
                DataResult<VideoListBean> dataResult =
                        gson.fromJson(result, new TypeToken<DataResult<VideoListBean>>() {
                        }.getType());
                if (dataResult == null) {
                    ToastUtil.show(VideoListActivity.this, R.string.temporarily_no_data);
                    return;
                }
                // A code other than 1 shows the server's own message.
                if (dataResult.getCode() != 1) {
                    ToastUtil.show(VideoListActivity.this, dataResult.getMessage());
                    return;
                }
                // Refilled in place so the adapter and the click handler keep reading the same
                // list object. The adapter is then handed the list again.
                vList.clear();
                vList.addAll(dataResult.getResult());
                videoListAdapter.setData(vList);
            }
        }
    };

}
