/*
 * Tests the question-and-answer screen. It reads the recommended tab's single answered question
 * and opens its detail page, posts a new question through the ask dialog, then switches to the
 * user's own tab and checks that the new question shows no answer marker. The helpers reach the
 * RecyclerView of whichever inner tab is current and bind rows directly through its adapter.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YWBDActivityTest extends AppTest {

    @Test
    public void answeredQuestionsTheAnswerAndAskingIntoMyList() {
        logIn();
        YWBDActivity qa = Robolectric.buildActivity(YWBDActivity.class, new Intent().putExtra("title", "有问必答")).setup().get();
        RecyclerView recommended = list(qa);
        idleUntil("the recommended questions", () -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 1);
        View row = row(recommended, 0);
        assertEquals("李四", text(row, R.id.name));
        // The yihuifu view is shown on a row that has an answer; the new question below keeps it
        // GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.yihuifu).getVisibility());

        row.findViewById(R.id.bbs_list_item).performClick();
        View item = Robolectric.buildActivity(BBSItemActivity.class, shadowOf(qa).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // The detail page prefixes the question and the answer with two tab characters.
        assertEquals("\t\t小区什么时候统一检修暖气？", text(item, R.id.bbs_item_content));
        assertEquals("\t\t预计11月1日前完成全部检修。", text(item, R.id.bbs_item_answer));
        assertEquals("物业客服", text(item, R.id.bbs_item_ansperson));

        qa.findViewById(R.id.righttext).performClick();
        // The ask dialog is the most recently shown one.
        Dialog ask = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        ((EditText) ask.findViewById(R.id.edit1)).setText("地下车库的灯坏了，什么时候修？");
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the question posted", () -> "提问成功，请等待物业回复".equals(ShadowToast.getTextOfLatestToast()));

        qa.findViewById(R.id.complain_list).performClick();
        // The current inner fragment changes with the tab, so the list is looked up again instead
        // of reusing recommended.
        RecyclerView mine = list(qa);
        idleUntil("my questions", () -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1);
        assertEquals("地下车库的灯坏了，什么时候修？", text(row(mine, 0), R.id.content));
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.yihuifu).getVisibility());
    }

    private static RecyclerView list(YWBDActivity qa) {
        // The inner fragment's view exists only once the tab change has run, so the lookup waits
        // for it.
        idleUntil("the tab", () -> ((BBSFragment) qa.mCurrentFragment).mCurrentFragment.getView() != null);
        return ((BBSFragment) qa.mCurrentFragment).mCurrentFragment.getView().findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // Creates and binds a holder of view type 0 directly, so a row can be read without laying
        // out the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
