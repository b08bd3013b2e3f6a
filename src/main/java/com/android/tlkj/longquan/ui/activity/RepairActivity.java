/*
 * Shows the repair form fragment and, from the action bar menu, opens a web view of the user's
 * repair records. The records page address is built from the locally stored user's uid and the
 * project id read through PreferenceManager.
 */
package com.android.tlkj.longquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.repair.RepairFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;

public class RepairActivity extends CommonFragmentActivity {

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
        // The item is never inspected, so selecting any entry of menu_main opens the records page.
        Intent intent = new Intent(this, DefaultWebViewActivity.class);
        intent.putExtra("title", "报修记录");
        intent.putExtra("url", "http://203.0.113.1:9906/Repair/?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(RepairActivity.this));
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Fragment createFragment(int index) {
        // The index is ignored, so every slot gets a new RepairFragment.
        return new RepairFragment();
    }
}
