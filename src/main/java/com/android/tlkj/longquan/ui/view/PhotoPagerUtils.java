/*
 * Builds its state in a fixed order: initViewPager allocates imArray with one slot per photo and
 * sets the adapter, and then initHsScrollView fills those slots with dot views. Swapping the two
 * calls would make initHsScrollView write into an unallocated array. The page listener and the dot
 * click listeners both read imArray and viewPager, which ties page selection and dot taps together
 * in both directions. All dot images load through Picasso at 32 by 32 pixels, and centerCrop only
 * works in Picasso after resize.
 */
package com.android.tlkj.longquan.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.homepage.neighbor.LinqPhotoViewActivity;
import com.squareup.picasso.Picasso;

/**
 * Binds a ViewPager with one image per entry of photos to a row of indicator dots inside
 * hsScrollView. Each entry is handed to Picasso as a path or URL. Tapping a dot jumps to its page,
 * and tapping a page opens LinqPhotoViewActivity.
 */
public class PhotoPagerUtils {
    private HorizontalScrollView hsScrollView;
    private ViewPager viewPager;
    /**
     * Holds one dot view per photo, indexed like the pages; initHsScrollView fills it and
     * onPageSelected recolors it.
     */
    private ImageView[] imArray;
    private String[] photos;
    private Context mContext;

    public PhotoPagerUtils(Context context, ViewPager viewPager, HorizontalScrollView hsScrollView, String[] photos) {
        this.hsScrollView = hsScrollView;
        this.viewPager = viewPager;
        this.mContext = context;
        this.photos = photos;
        initViewPager();
        initHsScrollView();
    }

    private void initViewPager() {
        imArray = new ImageView[photos.length];
        viewPager.setAdapter(new PhotoViewPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Paints the selected page's dot with xiaodian_hongse and the other dots with
                // xiaodian_huise, handling page indexes 0, 1 and 2 and arrays of up to three dots.
                // Example: with three photos, selecting page 1 sets dot 1 to xiaodian_hongse and
                // dots 0 and 2 to xiaodian_huise. With two photos, the length check fails and dot
                // 2 is skipped.
                if (position == 0) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 2) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    } else if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 1) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 2) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[2]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initHsScrollView() {
        // setAlpha takes 0 to 255, so 50 leaves the strip background at roughly a fifth of full
        // opacity.
        hsScrollView.getBackground().setAlpha(50);
        // The dots go into the child with id photoLayout, which must exist inside hsScrollView.
        LinearLayout photoLayout = (LinearLayout) hsScrollView.findViewById(R.id.photoLayout);
        for (int i = 0; i < photos.length; i++) {
            // Copied into a final local so that each click listener keeps its own index rather
            // than the loop variable.
            final int position = i;
            ImageView photoView = new ImageView(mContext);
            imArray[i] = photoView;
            // Only the first dot starts as xiaodian_hongse, which matches the pager's initial page
            // 0 before any page change event.
            if (position == 0) {
                Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(photoView);
            } else {
                Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(photoView);
            }

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every dot an equal share of photoLayout's width, so
            // three photos give three dots a third wide each.
            photoLayout.addView(photoView, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Creates pages as the ViewPager asks for them; each page is a plain ImageView that also
     * serves as the key object returned by instantiateItem.
     */
    private class PhotoViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView photoView = new ImageView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The photo string goes to Picasso as a path or URL and loads asynchronously, so the
            // view sits in the container before its image arrives.
            Picasso.with(mContext).load(photos[position]).into(photoView);
            // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            photoView.setAdjustViewBounds(true);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LinqPhotoViewActivity.class);
                    // The viewer activity receives the tapped photo's string under the extra key
                    // url.
                    intent.putExtra("url", photos[position]);
                    mContext.startActivity(intent);
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view created in instantiateItem, since the object passed here is
            // that same ImageView.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
