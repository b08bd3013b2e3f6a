/*
 * Hosts a reservation web page in a child fragment, and offers a button that opens
 * MedicalReserveActivity titled 预约.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

/**
 * 远程预约
 */
public class OnlineReserveFragment extends BaseFragment {

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_online_reserve, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page address and an isReserve flag go to DefaultWebViewFragment as arguments, which
        // it reads when it loads the page into fl_content.
        DefaultWebViewFragment pWebViewFragment = new DefaultWebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", "http://203.0.113.10:9906/ZYG/Default.aspx");
        bundle.putBoolean("isReserve", true);
        pWebViewFragment.setArguments(bundle);

        // The child fragment manager ties the web fragment to this fragment, and replace swaps out
        // any fragment already in fl_content when the view is recreated.
        getChildFragmentManager().beginTransaction()
            .replace(R.id.fl_content, pWebViewFragment)
            .commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the button binding made in onCreateView.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_reserve)
    public void onViewClicked() {
        // 进入预约页面
        Bundle bundle = new Bundle();
        bundle.putString("title", "预约");
        // The title is passed in a Bundle through goToWithData.
        goToWithData(MedicalReserveActivity.class, bundle);
    }
}
