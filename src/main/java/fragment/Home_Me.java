/*
 * The store's "me" tab: a single text page from store_page showing the tab's label.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jack.jxshequ.R;

/**
 * The store's "me" tab.
 */
public class Home_Me extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView, or this cast fails.
        TextView page = (TextView) inflater.inflate(R.layout.store_page, container, false);
        page.setText(R.string.store_tab_me);
        return page;
    }
}
