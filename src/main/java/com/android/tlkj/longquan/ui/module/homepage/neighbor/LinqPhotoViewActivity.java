/*
 * Shows the image from the "url" extra full screen on a black background, scaled to fit.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * A post's photo (the "url" extra) on the whole screen.
 */
public class LinqPhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photoView = new ImageView(mContext);
        // Black shows around the picture wherever FIT_CENTER leaves space unfilled.
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photoView);
        // Picasso loads the image in the background; if the load fails it shows the launcher icon
        // instead.
        Picasso.with(mContext).load(getIntent().getStringExtra("url")).error(R.drawable.ic_launcher).into(photoView);
    }
}
