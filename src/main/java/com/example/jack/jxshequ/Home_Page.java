/*
 * Main screen with four fragments held in a CustomViewPager, with the TextViews mainpage,
 * shareRes, userCentre and userShopping acting as the tab bar. A click sets the tapped tab's top
 * icon from current and the others from white, recolours all four labels, and moves the pager to
 * the matching page. The arrays white and current follow the same tab order as fragmentList, so
 * index i refers to the same tab in both. onResume switches to the fourth tab whenever the
 * launching intent carries a "number" extra.
 */
package com.example.jack.jxshequ;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import fragment.Home_Me;
import fragment.Home_ScenebaiFragment;
import fragment.Home_Shopping;
import fragment.Home_pageFragment;

import java.util.ArrayList;

import widget.CustomViewPager;
import widget.FragmentViewPagerAdapter;

public class Home_Page extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private TextView mainpage, shareRes, userCentre,userShopping;
    private ArrayList<Fragment> fragmentList;
    /**
     * Kept as a field so that onClik can reach this fragment after onCreate.
     */
    Home_Shopping shopping;
    /**
     * Index i of white (icon when not tapped) and current (icon when tapped) matches fragment i in
     * fragmentList and the pager page that onClick selects.
     */
    private int[] white = {R.mipmap.home_page, R.mipmap.home_scenebai, R.mipmap.home_mebai, R.mipmap.home_shopping};
    private int[] current= {R.mipmap.home_pagecurrent, R.mipmap.home_scenebaicurrent, R.mipmap.home_mecurrent, R.mipmap.home_shoppingcurrent};
    /**
     * onResume overwrites this with the "number" extra before reading it, so the "no" default is
     * never read.
     */
    private String numberTypes="no";

    /**
     * 查找控件
     */
    void bindFind() {
        viewPager = (CustomViewPager) findViewById(R.id.con_viewpager);
        mainpage = (TextView) findViewById(R.id.mainpage);
        shareRes = (TextView) findViewById(R.id.shareRes);
        userCentre = (TextView) findViewById(R.id.userCentre);
        userShopping= (TextView) findViewById(R.id.userShopping);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        bindFind();
        fragmentList = new ArrayList<Fragment>();
        Home_pageFragment pageFragment = new Home_pageFragment();
        Home_ScenebaiFragment scenebaiFragment = new Home_ScenebaiFragment();
        Home_Me me = new Home_Me();
        shopping=new Home_Shopping();
        fragmentList.add(pageFragment);
        fragmentList.add(scenebaiFragment);
        fragmentList.add(me);
        fragmentList.add(shopping);
        // Page order is the order in which the fragments were added above: index 0 to 3.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setTouchDelegate(null);
        mainpage.setOnClickListener(this);
        shareRes.setOnClickListener(this);
        userCentre.setOnClickListener(this);
        userShopping.setOnClickListener(this);
        // Only the first label is coloured as selected at start; no icon is set here.
        mainpage.setTextColor(getResources().getColor(R.color.colorTitle));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Unless the intent is replaced, getIntent keeps returning the launching intent. So while
        // it has a "number" extra, every resume, including a return from another screen, jumps
        // back to the fourth tab.
        numberTypes=getIntent().getStringExtra("number");
        if(numberTypes!=null) {
            textviewbackgrud(mainpage, white[0]);
            textviewbackgrud(shareRes, white[1]);
            textviewbackgrud(userCentre, white[2]);
            textviewbackgrud(userShopping, current[3]);
            mainpage.setTextColor(getResources().getColor(R.color.colorGray));
            shareRes.setTextColor(getResources().getColor(R.color.colorGray));
            userCentre.setTextColor(getResources().getColor(R.color.colorGray));
            userShopping.setTextColor(getResources().getColor(R.color.colorTitle));
            viewPager.setCurrentItem(3);
        }
    }
    @Override
    public void onClick(View v) {
        // Each case sets all four icons and label colours, so the result does not depend on which
        // tab was selected before.
        switch (v.getId()) {
            case R.id.mainpage:
                textviewbackgrud(mainpage, current[0]);
                textviewbackgrud(shareRes, white[1]);
                textviewbackgrud(userCentre, white[2]);
                textviewbackgrud(userShopping, white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.colorTitle));
                shareRes.setTextColor(getResources().getColor(R.color.colorGray));
                userCentre.setTextColor(getResources().getColor(R.color.colorGray));
                userShopping.setTextColor(getResources().getColor(R.color.colorGray));
                viewPager.setCurrentItem(0);
                break;
            case R.id.shareRes:
                textviewbackgrud(mainpage, white[0]);
                textviewbackgrud(shareRes, current[1]);
                textviewbackgrud(userCentre, white[2]);
                textviewbackgrud(userShopping, white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.colorGray));
                shareRes.setTextColor(getResources().getColor(R.color.colorTitle));
                userCentre.setTextColor(getResources().getColor(R.color.colorGray));
                userShopping.setTextColor(getResources().getColor(R.color.colorGray));
                viewPager.setCurrentItem(1);
                break;
            case R.id.userCentre:
                textviewbackgrud(mainpage, white[0]);
                textviewbackgrud(shareRes, white[1]);
                textviewbackgrud(userCentre, current[2]);
                textviewbackgrud(userShopping, white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.colorGray));
                shareRes.setTextColor(getResources().getColor(R.color.colorGray));
                userCentre.setTextColor(getResources().getColor(R.color.colorTitle));
                userShopping.setTextColor(getResources().getColor(R.color.colorGray));
                viewPager.setCurrentItem(2);
                break;
            case R.id.userShopping:
                textviewbackgrud(mainpage, white[0]);
                textviewbackgrud(shareRes, white[1]);
                textviewbackgrud(userCentre, white[2]);
                textviewbackgrud(userShopping, current[3]);
                mainpage.setTextColor(getResources().getColor(R.color.colorGray));
                shareRes.setTextColor(getResources().getColor(R.color.colorGray));
                userCentre.setTextColor(getResources().getColor(R.color.colorGray));
                userShopping.setTextColor(getResources().getColor(R.color.colorTitle));
                viewPager.setCurrentItem(3);
        }

    }

    /**
     * Public entry point that forwards to shopping.ispersonal_home(); shopping is set in onCreate,
     * so this must not be called earlier.
     */
    public void onClik(){
        shopping.ispersonal_home();

    }
    private void textviewbackgrud(TextView textView,int resId){
        Drawable img = getResources().getDrawable(resId);
        // setCompoundDrawables draws using the drawable's own bounds, which are empty until set,
        // so the minimum size is applied first. The icon is placed above the label text.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        textView.setCompoundDrawables(null, img, null,null);
    }
}
