/*
 * The home page grid: each button opens its screen, with the button's text passed as the "title"
 * extra. The map entry also gets the map URL. The door entry goes to the visitor door screen
 * instead for users whose optint is "4". The unread badge view is exposed so other code can set
 * its count.
 */
package com.android.tlkj.longquan.ui.module.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.homepage.culture.StudyCultureActivity;
import com.android.tlkj.longquan.ui.module.homepage.event.AreaEventActivity;
import com.android.tlkj.longquan.ui.module.homepage.medical.AreaMedicalActivity;
import com.android.tlkj.longquan.ui.module.homepage.neighbor.LinLiActivity;
import com.android.tlkj.longquan.ui.module.homepage.score.JiFenActivity;
import com.android.tlkj.longquan.ui.module.homepage.visitor.DoorListActivity;
import com.android.tlkj.longquan.ui.module.opendoor.VisitorDoorActivity;
import com.android.tlkj.longquan.ui.module.webview.MapWebViewActivity;

/**
 * 首页: the way into the home page's features, each under its button's name; and the unread badge.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * IDS and SCREENS are parallel arrays: the button at index i opens the screen at index i. Both
     * must keep the same length and order, e.g. home_map at index 7 pairs with MapWebViewActivity.
     */
    private static final int[] IDS = {R.id.home_qiandao, R.id.home_culture, R.id.home_event, R.id.home_medical,
            R.id.home_linli, R.id.home_jifen, R.id.home_visitor, R.id.home_map};
    private static final Class<?>[] SCREENS = {QianDaoActivity.class, StudyCultureActivity.class, AreaEventActivity.class,
            AreaMedicalActivity.class, LinLiActivity.class, JiFenActivity.class, DoorListActivity.class, MapWebViewActivity.class};

    /**
     * Passed as the "url" extra only to the map screen.
     */
    private static final String MAP_URL = "http://203.0.113.10:9906/map/Default.aspx";

    private TextView mMessageNumTev;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept in a field so getMessageNumTev can hand the badge to other code.
        mMessageNumTev = view.findViewById(R.id.message_num);
        for (int id : IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    public TextView getMessageNumTev() {
        return mMessageNumTev;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        // The clicked view's id is matched against IDS to find the index of its screen in SCREENS.
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == v.getId()) {
                Bundle bundle = new Bundle();
                // The title is the button's own text, so every view in IDS must be a TextView or
                // subclass, or this cast throws.
                bundle.putString("title", ((TextView) v).getText().toString());
                if (SCREENS[i] == MapWebViewActivity.class) {
                    bundle.putString("url", MAP_URL);
                }
                Class<?> screen = SCREENS[i];
                // 门禁平台(optint 4)的住户, 如开门页一样, 取访客动态密码
                if (screen == DoorListActivity.class && "4".equals(User.getUserFromDb().optint)) {
                    screen = VisitorDoorActivity.class;
                }
                // The cast is unchecked but holds, since every entry in SCREENS, and the
                // VisitorDoorActivity substitute, is an Activity class.
                goToWithData((Class<? extends Activity>) screen, bundle);
            }
        }
    }
}
