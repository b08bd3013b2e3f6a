/*
 * Screen for filing a repair request. onCreate sets the layout and calls addFragment(0), which
 * through createFragment shows a RepairFragment holding the form and the photo and recording tabs.
 * The options menu is a shortcut to the user's repair history in DefaultWebViewActivity.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;

public class RepairActivity extends CommonFragmentActivity {
    @Override
    public Fragment createFragment(int position) {
        return new RepairFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        addFragment(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the repair record page
        Bundle bundle = new Bundle();
        bundle.putString("title", "报修记录");
        // The history address carries the stored user's uid as ukey and the value from
        // PreferenceManager.getXMID as xmid. The fragments' own history links pass only ukey.
        bundle.putString("url", "http://203.0.113.10:9906/Repair/?ukey="+ User.getUserFromDb().uid+"&xmid="+ PreferenceManager.getXMID(this));
        goToWithData(DefaultWebViewActivity.class,bundle);

        return super.onOptionsItemSelected(item);
    }


}
