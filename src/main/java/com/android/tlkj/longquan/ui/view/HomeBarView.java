/*
 * Drives a five-tab bar inflated from XML, where each tab is a clickable container holding an icon
 * and a label. A selected tab shows its checked icon and a colorPrimary label, and every other tab
 * shows an unchecked icon and a black_title label. onFinishInflate looks up the fifteen child
 * views, routes all five container clicks to onClick and paints tab 0 as selected. A click updates
 * mCurrentTab, repaints through one of the setXBarActive helpers and then notifies the registered
 * listener, while setActiveBar repaints from code without notifying anyone. mCurrentTab is the
 * shared state that lets a repeated tap on the selected tab be ignored.
 */
package com.android.tlkj.longquan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.R;

public class HomeBarView extends LinearLayout implements View.OnClickListener {

    private View mHomeTab0, mHomeTab1, mHomeTab2, mHomeTab3, mHomeTab4;
    private ImageView mHomeTab0Icon, mHomeTab1Icon, mHomeTab2Icon, mHomeTab3Icon, mHomeTab4Icon;
    private TextView mHomeTab0Text, mHomeTab1Text, mHomeTab2Text, mHomeTab3Text, mHomeTab4Text;
    private OnTabSelectedListener mOnTabSelectedListener;
    /**
     * Index from 0 to 4 of the tab last selected; it starts at 0 to match the painting done at the
     * end of onFinishInflate.
     */
    private int mCurrentTab = 0;

    public HomeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist among the inflated children; otherwise findViewById returns null
        // and the setOnClickListener calls below throw.
        mHomeTab0 = findViewById(R.id.home_tab0);
        mHomeTab1 = findViewById(R.id.home_tab1);
        mHomeTab2 = findViewById(R.id.home_tab2);
        mHomeTab3 = findViewById(R.id.home_tab3);
        mHomeTab4 = findViewById(R.id.home_tab4);

        mHomeTab0Icon = (ImageView) findViewById(R.id.home_tab_icon0);
        mHomeTab1Icon = (ImageView) findViewById(R.id.home_tab_icon1);
        mHomeTab2Icon = (ImageView) findViewById(R.id.home_tab_icon2);
        mHomeTab3Icon = (ImageView) findViewById(R.id.home_tab_icon3);
        mHomeTab4Icon = (ImageView) findViewById(R.id.home_tab_icon4);

        mHomeTab0Text = (TextView) findViewById(R.id.home_tab_text0);
        mHomeTab1Text = (TextView) findViewById(R.id.home_tab_text1);
        mHomeTab2Text = (TextView) findViewById(R.id.home_tab_text2);
        mHomeTab3Text = (TextView) findViewById(R.id.home_tab_text3);
        mHomeTab4Text = (TextView) findViewById(R.id.home_tab_text4);

        // One listener serves all five tabs, and onClick tells them apart by view id.
        mHomeTab0.setOnClickListener(this);
        mHomeTab1.setOnClickListener(this);
        mHomeTab2.setOnClickListener(this);
        mHomeTab3.setOnClickListener(this);
        mHomeTab4.setOnClickListener(this);

        // Applies the same painting as setFirstBarActive, so the bar starts with tab 0
        // highlighted.
        mCurrentTab = 0;
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_checked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_unchecked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_unchecked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_unchecked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_unchecked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.black_title));
    }

    /**
     * Callback for user tab clicks; the int it receives is the clicked tab's view id, such as
     * R.id.home_tab2, not the 0 to 4 index.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int tab);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
    }

    /**
     * Selects a tab from code without calling the listener, and the position is stored even when
     * no case matches it. For example, setActiveBar(4) records 4 and calls setFiveBarActive, after
     * which a tap on tab 4 returns early in onClick.
     */
    public void setActiveBar(int position) {
        mCurrentTab = position;
        switch (mCurrentTab) {
            case 0:
                setFirstBarActive();
                break;

            case 1:
                setSecondBarActive();
                break;

            case 2:
                setThreeBarActive();
                break;

            case 3:
                break;

            case 4:
                setFiveBarActive();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when its tab is already current, so re-tapping the selected tab
        // neither repaints the bar nor notifies the listener.
        switch (v.getId()) {
            case R.id.home_tab0:
                if (mCurrentTab == 0) {
                    return;
                }
                // Recording the new index here is what makes the next tap on this same tab hit the
                // early return.
                mCurrentTab = 0;
                setFirstBarActive();
                break;

            case R.id.home_tab1:
                if (mCurrentTab == 1) {
                    return;
                }
                mCurrentTab = 1;
                setSecondBarActive();
                break;

            case R.id.home_tab2:
                if (mCurrentTab == 2) {
                    return;
                }
                mCurrentTab = 2;
                setThreeBarActive();
                break;

            case R.id.home_tab3:
                if (mCurrentTab == 3) {
                    return;
                }
                break;

            case R.id.home_tab4:
                if (mCurrentTab == 4) {
                    return;
                }
                mCurrentTab = 4;
                setFiveBarActive();
                break;
        }

        // Reached for every click that gets past its early return, and a null listener means
        // clicks only repaint the bar. Example: from tab 0, tapping home_tab2 sets mCurrentTab to
        // 2, paints tab 2 as checked and passes R.id.home_tab2 to onTabSelected.
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(v.getId());
        }
    }


    /**
     * Each setXBarActive helper repaints all five tabs, not only the old and new ones, so the bar
     * comes out consistent whatever it showed before; this one marks tab 0.
     */
    private void setFirstBarActive() {
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_checked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_unchecked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_unchecked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_unchecked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_unchecked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.black_title));
    }

    /**
     * Marks tab 1, with the house icons, as selected.
     */
    private void setSecondBarActive() {
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_unchecked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_checked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_unchecked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_unchecked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_unchecked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.black_title));
    }


    /**
     * Marks tab 2, with the door icons, as selected.
     */
    private void setThreeBarActive() {
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_unchecked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_unchecked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_checked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_unchecked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_unchecked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.black_title));
    }

    /**
     * Marks tab 3, with the store icons, as selected.
     */
    private void setFourBarActive() {
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_unchecked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_unchecked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_unchecked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_checked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_unchecked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.black_title));
    }

    /**
     * Marks tab 4, with the mine icons, as selected.
     */
    private void setFiveBarActive() {
        mHomeTab0Icon.setImageResource(R.mipmap.ic_main_home_unchecked);
        mHomeTab1Icon.setImageResource(R.mipmap.ic_main_house_unchecked);
        mHomeTab2Icon.setImageResource(R.mipmap.ic_main_door_unchecked);
        mHomeTab3Icon.setImageResource(R.mipmap.ic_main_store_unchecked);
        mHomeTab4Icon.setImageResource(R.mipmap.ic_main_mine_checked);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab2Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.black_title));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

}
