package com.android.tlkj.longquan.ui.module.homepage.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.JiFenGood;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;

public class PointsMallTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sortTheGiftsThenRedeemOneAtTheNearestStore() {
        logIn();
        JiFenActivity mall = Robolectric.buildActivity(JiFenActivity.class, new Intent().putExtra("title", "积分商城")).setup().get();
        ListView list = mall.findViewById(R.id.listview);
        idleUntil("gifts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        mall.findViewById(R.id.fenlei3).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the fifth sort entry and confirming sends a new gift request whose order
        // parameter is priceDesc. The list is then polled until its first row has changed to the
        // expected gift.
        sort.getListView().performItemClick(null, 4, 4);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("by price", () -> "priceDesc".equals(standIn.last("api/get_gifts.ashx").param("order")));
        idleUntil("sorted", () -> text(list.getAdapter().getView(0, null, list), R.id.name).equals("大米"));
        // Tapping the second row starts the gift detail screen; its intent is captured and
        // replayed below to build that activity.
        list.getAdapter().getView(1, null, list).performClick();
        Intent intent = shadowOf(mall).getNextStartedActivity();
        assertEquals(JiFenItemActivity.class.getName(), intent.getComponent().getClassName());

        // Location permissions are granted before the detail screen starts, since its store list
        // comes from the simulated location below; CALL_PHONE is needed for the tel button later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CALL_PHONE);
        JiFenItemActivity gift = Robolectric.buildActivity(JiFenItemActivity.class, intent).setup().get();
        View page = gift.findViewById(android.R.id.content);
        assertEquals("花生油", text(page, R.id.title));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(36.652);
        here.setLongitude(117.121);
        LocationManager locations = (LocationManager) gift.getSystemService(Context.LOCATION_SERVICE);
        // The simulated network fix is what leads to the store lookup. The nearest store's name
        // then fills dizhititle, and gongjijia reports two stores.
        shadowOf(locations).simulateLocation(here);
        idleUntil("stores", () -> text(page, R.id.dizhititle).equals("龙泉花园服务中心"));
        assertEquals("共2家  >", text(page, R.id.gongjijia));

        // With the count raised to 2, pressing the button sends no redemption, as the null last
        // request shows. Lowering the count back to 1 lets the redemption go through.
        gift.findViewById(R.id.jia).performClick();
        assertEquals("2", text(page, R.id.count));
        gift.findViewById(R.id.btn).performClick();
        assertEquals(null, standIn.last("api/post_giftCash.ashx"));
        gift.findViewById(R.id.jian).performClick();
        gift.findViewById(R.id.btn).performClick();
        idleUntil("redeemed", () -> User.getUserFromDb().Score.equals("20"));
        assertEquals("20", standIn.table("users").get(0).getAsJsonObject().get("Score").getAsString());
        assertEquals("兑换成功，请到龙泉花园服务中心领取",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        gift.findViewById(R.id.tel).performClick();
        assertEquals("tel:0531-88880001", shadowOf(gift).getNextStartedActivity().getData().toString());
        gift.findViewById(R.id.goodcontent).performClick();
        Intent detail = shadowOf(gift).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page URL carries the user's key and the gift id, while the my-cash page below
        // carries only the key.
        assertEquals("http://203.0.113.10:9906//giftcash/detail.aspx?ukey=13800000001&id=2", detail.getStringExtra("url"));
        gift.findViewById(R.id.righttext).performClick();
        assertEquals("http://203.0.113.10:9906/giftcash/mycash.aspx?ukey=13800000001",
                shadowOf(gift).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anExchangeThatFailedToBeSentCanBeTriedAgain() {
        standIn.table("users").get(0).getAsJsonObject().addProperty("Score", "100");
        logIn();
        JiFenGood good = new com.google.gson.Gson().fromJson(standIn.find("gifts", "gid", "1"), JiFenGood.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        JiFenItemActivity gift = Robolectric.buildActivity(JiFenItemActivity.class,
                new Intent().putExtra("title", "积分兑换").putExtra("good", good)).setup().get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(36.652);
        here.setLongitude(117.121);
        shadowOf((LocationManager) gift.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Any non-empty store name means the store lookup has finished, so a redemption can now be
        // attempted.
        idleUntil("stores", () -> text(gift.findViewById(android.R.id.content), R.id.dizhititle).length() > 0);
        Handler cash = standIn.handler("api/post_giftCash.ashx");
        standIn.route("api/post_giftCash.ashx", r -> {
            throw new IllegalStateException("down");
        });
        try {
            gift.findViewById(R.id.btn).performClick();
            // After the handler throws, the screen shows the network-failure toast, and the button
            // must still be enabled so the user can retry.
            idleUntil("the failure", () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(gift.findViewById(R.id.btn).isEnabled());
        } finally {
            standIn.route("api/post_giftCash.ashx", cash);
        }
    }
}
