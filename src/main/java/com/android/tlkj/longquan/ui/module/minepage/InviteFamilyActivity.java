/*
 * Builds one line of text from the stored user's fields: xmmc and ldmc joined directly, then
 * unitid followed by 单元 and roomid followed by 室.
 */
package com.android.tlkj.longquan.ui.module.minepage;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;

/**
 * 邀请家人: the home the family is invited to.
 */
public class InviteFamilyActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        // The stored user is used with no null check, so this screen expects a user to have been
        // saved already.
        User user = User.getUserFromDb();
        ((TextView) findViewById(R.id.tv_content)).setText("邀请家人加入：" + user.xmmc + user.ldmc + user.unitid + "单元" + user.roomid + "室");
    }
}
