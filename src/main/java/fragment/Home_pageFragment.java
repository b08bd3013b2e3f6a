/*
 * The store's home tab. It greets the resident held by the hosting BaseActivity with name and
 * xmmc, and shows a plain label when there is none.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.UserBean;

import com.example.jack.jxshequ.BaseActivity;
import com.example.jack.jxshequ.R;

/**
 * The store's home tab, with the resident that HomeActivity handed over.
 */
public class Home_pageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = (TextView) inflater.inflate(R.layout.store_page, container, false);
        // The host activity must be a BaseActivity, or this cast fails.
        UserBean user = ((BaseActivity) getActivity()).userBean;
        if (user == null) {
            page.setText(R.string.store_tab_home);
        } else {
            page.setText(getString(R.string.store_home_resident, user.getName(), user.getXmmc()));
        }
        return page;
    }
}
