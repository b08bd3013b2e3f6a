/*
 * Binds each row of the video category list: a cover image, the category's bordname as title and
 * its demo text as intro. ListView hands back old rows as convertView, so only new rows are
 * inflated and every row then has all three views set again.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VideoTypeBean;
import com.android.tlkj.longquan.util.Utils;

/**
 * 传统文化视频分类列表
 */
public class CultureListAdapter extends BaseListAdapter {

    public CultureListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_video, parent, false);
        }
        // Assumes the list holds only VideoTypeBean items; any other type makes this cast throw
        // ClassCastException.
        VideoTypeBean item = (VideoTypeBean) mList.get(position);
        // The image URL is the fixed news upload path plus the stored photo name, e.g. a photo of
        // "a.jpg" loads ".../UploadFiles/News/a.jpg".
        Utils.setImage(mContext, "http://203.0.113.10:9906/UploadFiles/News/" + item.getPhoto(),
                (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getBordname());
        ((TextView) convertView.findViewById(R.id.tv_intro)).setText(item.getDemo());
        return convertView;
    }
}
