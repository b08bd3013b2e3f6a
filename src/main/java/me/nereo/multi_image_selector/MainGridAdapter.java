/*
 * Feeds a grid with one square thumbnail per image file, followed by one cell labelled for adding
 * another picture. setData swaps in the list and asks the grid to redraw. getCount, getItem and
 * getView all treat the index equal to the list size as that add cell, so with three files
 * positions 0 to 2 are thumbnails and 3 is the add cell.
 */
package me.nereo.multi_image_selector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MainFragment's grid: one cell per picked picture (a tap removes it), then the cell that adds one.
 */
public class MainGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty so the grid shows only the add cell before setData is called; setData keeps the
     * caller's list itself and needs it non-null, since getCount calls size() on it.
     */
    private List<File> mImages = new ArrayList<>();

    public MainGridAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<File> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no file behind it, so it yields null.
        return position < mImages.size() ? mImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is 80 dp in pixels; at the xhdpi density of 2 each side is 160 px, and convertView
        // is never reused, so each call builds a new cell.
        int side = (int) (80 * mContext.getResources().getDisplayMetrics().density);
        if (position == mImages.size()) {
            TextView add = new TextView(mContext);
            add.setLayoutParams(new AbsListView.LayoutParams(side, side));
            add.setGravity(Gravity.CENTER);
            add.setBackgroundResource(R.drawable.bg_add_picture);
            add.setText("+ 添加图片");
            return add;
        }
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new AbsListView.LayoutParams(side, side));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a sixteenth of the pixels, which keeps
        // each thumbnail small in memory.
        options.inSampleSize = 4;
        image.setImageBitmap(BitmapFactory.decodeFile(mImages.get(position).getAbsolutePath(), options));
        return image;
    }
}
