/*
 * The store's shopping tab: one text page that onCreateView inflates and keeps, so ispersonal_home
 * can set its label again later.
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
 * The store's shopping tab; ispersonal_home() shows its page again.
 */
public class Home_Shopping extends Fragment {
    /**
     * Null until onCreateView has run.
     */
    private TextView page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = (TextView) inflater.inflate(R.layout.store_page, container, false);
        ispersonal_home();
        return page;
    }

    public void ispersonal_home() {
        // Calls made before the view exists do nothing.
        if (page != null) {
            page.setText(R.string.store_tab_shopping);
        }
    }
}
