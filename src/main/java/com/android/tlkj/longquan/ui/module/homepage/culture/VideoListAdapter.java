package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VideoListBean;
import com.android.tlkj.longquan.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 传统文化视频列表
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<VideoListBean> mList = new ArrayList<>();

    public VideoListAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<VideoListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_video, parent, false);
        }
        VideoListBean item = mList.get(position);
        Utils.setImage(mContext, "http://203.0.113.10:9906/UploadFiles/News/" + item.getPhoto(),
                (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_intro)).setText(item.getDemo());
        return convertView;
    }
}
