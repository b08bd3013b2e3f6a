/*
 * Abstract RecyclerView adapter base that holds a context, an inflater and a raw list for its
 * subclasses. Subclasses supply view holder creation and binding; this class only reports the item
 * count.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * RecyclerView通用Adapter
 */

public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List mList;

    /**
     * Private, so subclasses must go through the public constructor and supply a list.
     */
    private SimpleRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SimpleRecyclerAdapter(Context mContext, List list) {
        this(mContext);
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return mList == null ? 0 : mList.size();
    }
}
