package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ClassificationActivityTest extends AppTest {

    @Before
    public void handOff() {
        // as HomeActivity.goStore writes them
        prefs("uid", "13800000001");
        prefs("url", "http://203.0.113.10:9906/");
    }

    @Test
    public void listsACategoryLoadsMoreOnPullUpAndOpensTheTappedGoods() {
        ClassificationActivity activity = start(1);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_payment)).getRefreshableView();
        idleUntil("the first page", () -> rows(list) == 10);
        assertEquals("商品列表", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The first page asks with endindex 0; after ten rows the next request carries 11.
        assertEquals("0", standIn.last("api/mall/get_Goods.ashx").param("endindex"));

        pullUp(activity);
        idleUntil("the next page", () -> rows(list) == 12);
        assertEquals("11", standIn.last("api/mall/get_Goods.ashx").param("endindex"));
        assertEquals("南瓜", title(list, 11));
        assertEquals("冬瓜", title(list, 12));

        // The list holds at least one header ahead of the goods, so the 12 goods sit from position
        // 1 on and 12 is the last. The view passed is that row's child, found as position less
        // first visible.
        list.performItemClick(list.getChildAt(12 - list.getFirstVisiblePosition()), 12, 12);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("冬瓜", text(shown, R.id.details_title));
        assertEquals("冬瓜当天采摘，产地直供", text(shown, R.id.details_subtitle));
        assertEquals("¥1.50", text(shown, R.id.details_price));
        assertEquals("原价 ¥2.00", text(shown, R.id.details_pricem));
        assertEquals("数量 75", text(shown, R.id.details_number));
    }

    @Test
    public void anEmptyCategorySaysSoAndAStrangerGetsTheServersMessage() {
        ClassificationActivity activity = start(3);
        // Category 3 yields no goods, so the empty text shows, and a pull up brings only the toast
        // that all data is loaded.
        idleUntil("the empty text", () -> activity.findViewById(R.id.calssification_text).getVisibility() == View.VISIBLE);
        pullUp(activity);
        assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());

        // An unknown uid makes the server refuse, and its 请先登录 message is shown as the toast.
        prefs("uid", "13899999999");
        start(1);
        idleUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ClassificationActivity start(int category) {
        return Robolectric.buildActivity(ClassificationActivity.class, new Intent().putExtra("homeid", category)).setup().get();
    }

    /**
     * Each value goes into a preferences file named after its key, so prefs("uid", ...) writes key
     * uid in the file uid.
     */
    private static void prefs(String name, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    private static int rows(ListView list) {
        // The ListView wraps the goods adapter in a HeaderViewListAdapter once it has header or
        // footer views, so the wrapped count leaves those out; no adapter counts as 0.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String title(ListView list, int position) {
        // Only on-screen rows have child views, so the row is scrolled into view and laid out by
        // idling before its child is read.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.goods_title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's finger drags the list's end up, past the footer, and lets go. */
    private static void pullUp(ClassificationActivity activity) {
        PullToRefreshListView ptr = activity.findViewById(R.id.order_payment);
        ListView list = ptr.getRefreshableView();
        // Pull-to-refresh starts a pull from the end only when the list is at its bottom, so the
        // last item is selected first; with no adapter there is nothing to scroll.
        if (list.getAdapter() != null) {
            list.setSelection(list.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // An 800-pixel upward drag in five moves 20 ms apart. Every event shares downTime t, so
        // they form one gesture that ends at 200 ms.
        float[] ys = {800, 760, 600, 400, 200, 0};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
