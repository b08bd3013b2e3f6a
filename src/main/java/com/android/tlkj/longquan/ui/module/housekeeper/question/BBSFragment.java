/*
 * Hosts two question-list tabs in one container and posts new questions. The initial load and both
 * tab buttons go through addFragment. It hides every child fragment, then shows the one cached
 * under the position's tag or creates a BBSListFragment for it, and records it in
 * mCurrentFragment. uploadBBS depends on that field: after the server answers a post, it reloads
 * whichever list is showing. mCurrentPosition starts at 0 to match the addFragment(0) call in
 * onActivityCreated, so tapping the tab already selected does nothing.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * @Description: 有问必答，两个tab切换问答列表
 */
public class BBSFragment extends BaseFragment {
    /**
     * Filled with position + 1, so position 0 gives "Fragment_1" and position 1 gives
     * "Fragment_2"; addFragment uses the same tag both to add a tab and to find it again.
     */
    public final String FRAGMENT_TAG_FORMAT = "Fragment_%s";

    /**
     * Index of the selected tab, 0 or 1; each click handler compares against it and returns early
     * when its own tab is already selected.
     */
    private int mCurrentPosition;
    /**
     * Child fragment last handed to a transaction by addFragment; uploadBBS reads it to refresh
     * the visible list.
     */
    public Fragment mCurrentFragment;

    private TextView mComplainBut;
    private TextView mComplainListBut;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbs, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound first so the click handlers exist, then the first tab loads without a
        // click, consistent with mCurrentPosition's default of 0.
        initViews();
        addFragment(0);
    }

    private void initViews() {
        mComplainBut = (TextView) getView().findViewById(R.id.complain);
        mComplainListBut = (TextView) getView().findViewById(R.id.complain_list);

        mComplainBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition == 0)
                    return;

                // Swaps the indicator colours: view1 takes the primary colour and view2 goes gray;
                // the second handler does the mirror image.
                mCurrentPosition = 0;
                getView().findViewById(R.id.view1)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getView().findViewById(R.id.view2)
                        .setBackgroundColor(getResources().getColor(R.color.light_gray));
                addFragment(0);
            }
        });

        mComplainListBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition == 1)
                    return;

                mCurrentPosition = 1;
                getView().findViewById(R.id.view2)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getView().findViewById(R.id.view1)
                        .setBackgroundColor(getResources().getColor(R.color.light_gray));
                addFragment(1);
            }
        });
    }

    /**
     * Sends a new question with the stored user's uid, the typed content and the xmid value from
     * preferences. On a parsed response the server message is toasted whatever it says, and the
     * visible list is reloaded; if the body yields no BaseModel, neither happens.
     */
    public void uploadBBS(String content) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey",User.getUserFromDb().uid);
        requestParams.put("content",content);
        requestParams.put("xmid",PreferenceManager.getXMID(getActivity()));
        AsyncHttpHelper.post("api/post_qaskadd.ashx", requestParams, new
                ProgressResponseHandler(getActivity()) {
                    @Override
                    public void onResponseString(String responseString) {
                        BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                        if(baseModel != null) {
                            Toast.makeText(getActivity(),baseModel.message,Toast.LENGTH_LONG).show();
                            // mCurrentFragment is a BBSListFragment here because every tagged
                            // child comes from createFragment; only the visible tab is reloaded,
                            // and the other keeps its old rows until refreshed.
                            BBSListFragment bbsListFragment =(BBSListFragment) mCurrentFragment;
                            bbsListFragment.fillDataFromNet();
                        }
                    }
                });
    }

    /**
     * The tabs differ only in the "rec" argument: "2" for index 0 and an empty string for any
     * other index. BBSListFragment sends this value as a request parameter.
     */
    public Fragment createFragment(int index) {
        BBSListFragment fragment = new BBSListFragment();
        Bundle bundle = new Bundle();
        if(index==0){
            bundle.putString("rec","2");
        }else {
            bundle.putString("rec","");
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    public void addFragment(int position) {
        final String tag = String.format(FRAGMENT_TAG_FORMAT, position + 1);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Hiding every existing child first leaves only the fragment shown or added below visible.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                ft.hide(f);
            }
        }

        // Reusing the tagged fragment keeps each tab's fragment and its loaded list across
        // switches, so switching back does not start a new request.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(position);
            ft.add(R.id.content_frame, fragment, tag);
        } else {
            ft.show(fragment);
        }

        // commit schedules the transaction rather than running it at once, while mCurrentFragment
        // is updated immediately so a later uploadBBS targets the new tab.
        ft.commit();
        mCurrentFragment = fragment;
    }
}
