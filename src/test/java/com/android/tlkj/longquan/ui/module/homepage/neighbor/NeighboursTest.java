package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.LinLiItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NeighboursTest extends AppTest {

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPhotosAndRepliesTakesACommentAndOneAgree() {
        logIn();
        LinLiItem item = new LinLiItem();
        item.bbsid = "101";
        item.bordname = "邻里互助";
        Intent intent = new Intent().putExtra("title", "帖子详情").putExtra("item", item);
        LinqDetailActivity activity = Robolectric.buildActivity(LinqDetailActivity.class, intent).setup().get();
        android.view.View page = activity.findViewById(android.R.id.content);
        ListView list = activity.findViewById(R.id.listView);
        idleUntil("replies", () -> text(page, R.id.comments).equals("1评论"));
        assertEquals("周六上午小区广场有跳蚤市场，欢迎大家来逛逛", text(page, R.id.content));
        assertEquals("2认同", text(page, R.id.agrees));
        android.view.View reply = list.getAdapter().getView(1, null, list);
        assertEquals("张三", text(reply, R.id.name));
        assertEquals("几点开始？", text(reply, R.id.content));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        idleUntil("photo page", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinqPhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://203.0.113.10:9906/UploadFiles/linq/101_1.png", photo.getStringExtra("url"));

        activity.findViewById(R.id.comment_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("九点");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("comment", () -> text(page, R.id.comments).equals("2评论"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("101", standIn.last("api/post_linqbbs_add.ashx").param("replyto"));

        activity.findViewById(R.id.agree_layout).performClick();
        idleUntil("agree", () -> text(page, R.id.agrees).equals("3认同"));
        activity.findViewById(R.id.agree_layout).performClick();
        assertEquals("您已经认同过啦...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, standIn.find("linqbbs", "bbsid", "101").get("optint").getAsInt());
    }
}
