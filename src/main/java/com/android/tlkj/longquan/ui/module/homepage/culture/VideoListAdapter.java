/*
 * Binds each row of a video list: a cover image, the video's title and its demo text. New rows are
 * inflated only when ListView has none to recycle.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VideoListBean;
import com.android.tlkj.longquan.ui.adapter.BaseListAdapter;
import com.android.tlkj.longquan.util.Utils;

/**
 * 传统文化视频列表
 */
public class VideoListAdapter extends BaseListAdapter {

    public VideoListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_video, parent, false);
        }
        // Assumes the list holds only VideoListBean items; any other type makes this cast throw.
        VideoListBean item = (VideoListBean) mList.get(position);
        // The image URL is the fixed news upload path plus the photo name, e.g. "a.jpg" becomes
        // ".../UploadFiles/News/a.jpg".
        Utils.setImage(mContext, "http://203.0.113.10:9906/UploadFiles/News/" + item.getPhoto(),
                (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_intro)).setText(item.getDemo());
        return convertView;
    }
}
