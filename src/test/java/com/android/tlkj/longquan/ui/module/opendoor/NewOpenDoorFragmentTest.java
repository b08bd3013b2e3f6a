/*
 * Exercises the door tab. It covers choosing a bound room and listing its doors, opening a door, a
 * visitor invitation, and binding a new room through region, cell, building, unit, room check and
 * user type. It builds on DoorTest, which restarts standIn before each test, hosts the fragment in
 * a bare AppCompatActivity and finds dialogs by their text. Screens in the binding flow are built
 * from the intents each one starts, and their results are passed back by hand with receiveResult,
 * innermost first. Server-side state is changed by editing standIn's tables, for example by
 * removing a platform_owners row.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.homepage.HomeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewOpenDoorFragmentTest extends DoorTest {

    /**
     * The fragment opens with a room picker whose first entry must be the seeded room. The
     * positive button accepts it, and the grid is then awaited until that room's two doors are
     * listed.
     */
    private static GridView doorsOfTheChosenRoom(NewOpenDoorFragment fragment) {
        Dialog rooms = dialogWith("请选择绑定的房间");
        assertEquals("龙泉花园1号楼1单元101", ((AlertDialog) rooms).getListView().getAdapter().getItem(0));
        button(rooms, DialogInterface.BUTTON_POSITIVE);
        GridView grid = fragment.getView().findViewById(R.id.gv_door);
        idleUntil("the doors", () -> grid.getAdapter().getCount() == 2);
        return grid;
    }

    @Test
    public void logsInShowsTheRoomsAndOpensADoor() {
        logIn();
        NewOpenDoorFragment fragment = new NewOpenDoorFragment();
        host(fragment);
        GridView grid = doorsOfTheChosenRoom(fragment);
        assertEquals("龙泉花园南门", item(grid, 0));

        tap(grid, 1);
        dialogWith("开门成功").dismiss();
        // Opening the second door must send door 902 to standIn's open endpoint.
        assertEquals("902", standIn.last("community/api/door/open").param("door"));

        // Removing the first platform_owners row takes the resident's ownership away at standIn,
        // so the next open attempt is refused.
        standIn.table("platform_owners").remove(0);
        tap(grid, 0);
        dialogWith("您没有该门的开门权限");
    }

    /** Takes the fragment away while its request runs, then lets the reply arrive. */
    private static void leave(AppCompatActivity home, NewOpenDoorFragment fragment) {
        // commitNow removes the fragment at once, while its request is still running.
        home.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        int[] rounds = {0};
        // The condition is true only on its 61st check, so this idles a fixed number of rounds
        // while the pending reply reaches a detached fragment; any crash fails the test.
        idleUntil("the reply", () -> ++rounds[0] > 60);
    }

    @Test
    public void leavingBeforeTheRepliesArriveIsNoCrash() {
        logIn();
        NewOpenDoorFragment loggingIn = new NewOpenDoorFragment();
        AppCompatActivity home = host(loggingIn);
        // The first fragment is removed during its opening requests, before the room picker
        // appears.
        leave(home, loggingIn);

        NewOpenDoorFragment fragment = new NewOpenDoorFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        doorsOfTheChosenRoom(fragment);
        // A pull-to-refresh starts a new request, and the fragment is removed before that reply
        // arrives.
        pull(fragment.getView().findViewById(R.id.refresh));
        leave(home, fragment);
    }

    @Test
    public void aPlatformResidentsVisitorInvitationGivesAOneTimePassword() {
        User user = logIn();
        // The stored user's optint is set to 4 before the home fragment is hosted, and the test
        // relies on this for the visitor entry to open VisitorDoorActivity.
        user.optint = "4";
        user.save();
        AppCompatActivity home = host(new HomeFragment());
        TextView invite = home.findViewById(R.id.home_visitor);
        invite.performClick();
        Intent toVisitor = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitorDoorActivity.class.getName(), toVisitor.getComponent().getClassName());
        VisitorDoorActivity visitor = Robolectric.buildActivity(VisitorDoorActivity.class, toVisitor).setup().get();
        // The visitor screen takes its title from the text of the entry that opened it.
        assertEquals(invite.getText().toString(), ((TextView) visitor.findViewById(R.id.titleText)).getText().toString());
        NewOpenDoorFragment fragment = (NewOpenDoorFragment) visitor.mCurrentFragment;
        // Inside the visitor screen, the fragment hides its bar.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.bar).getVisibility());
        // Tapping a door here issues a visitor password instead of opening the door.
        tap(doorsOfTheChosenRoom(fragment), 0);
        Dialog key = dialogWith("访客动态密码");
        // The key standIn issued must be for door 901, and its text must appear in the dialog.
        JsonObject issued = standIn.table("platform_keys").get(0).getAsJsonObject();
        assertEquals("901", issued.get("doorId").getAsString());
        assertTrue(texts(key.getWindow().getDecorView()).contains(issued.get("key").getAsString()));
    }

    @Test
    public void bindsARoomPickedThroughTheRegionCellBuildingAndUnit() {
        logIn();
        NewOpenDoorFragment fragment = new NewOpenDoorFragment();
        AppCompatActivity home = host(fragment);
        // The picker's negative button leads to binding a new room instead of choosing one.
        button(dialogWith("请选择绑定的房间"), DialogInterface.BUTTON_NEGATIVE);
        Intent toBind = shadowOf(home).getNextStartedActivity();
        BindRoomActivity bind = Robolectric.buildActivity(BindRoomActivity.class, toBind).setup().get();
        assertEquals("绑定房间", ((TextView) bind.findViewById(R.id.titleText)).getText().toString());

        click(bind.findViewById(R.id.tv_city));
        Intent toProvince = shadowOf(bind).getNextStartedActivity();
        Activity province = Robolectric.buildActivity(SelectProvinceActivity.class, toProvince).setup().get();
        ListView provinces = province.findViewById(R.id.list_view);
        // Provinces load asynchronously, so the list is awaited until it holds two entries.
        idleUntil("the provinces", () -> provinces.getAdapter().getCount() == 2);
        // The first tap replaces the provinces with that province's cities, so position 0 now
        // holds a city, and tapping it again opens the area list.
        tap(provinces, 0);
        assertEquals("济南市", item(provinces, 0));
        tap(provinces, 0);
        Intent toArea = shadowOf(province).getNextStartedActivity();
        Activity area = Robolectric.buildActivity(SelectAreaActivity.class, toArea).setup().get();
        tap((ListView) area.findViewById(R.id.list_view), 0);
        Intent toStreet = shadowOf(area).getNextStartedActivity();
        Activity street = Robolectric.buildActivity(SelectStreetActivity.class, toStreet).setup().get();
        assertEquals("东风街道", item((ListView) street.findViewById(R.id.list_view), 1));
        tap((ListView) street.findViewById(R.id.list_view), 0);
        // Results are passed back by hand from the street screen outwards: each result intent was
        // set by the screen's own pick and feeds the screen that started it.
        shadowOf(area).receiveResult(toStreet, Activity.RESULT_OK, shadowOf(street).getResultIntent());
        shadowOf(province).receiveResult(toArea, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        shadowOf(bind).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(province).getResultIntent());
        // The bind screen joins the four region names with spaces.
        assertEquals("山东省 济南市 历城区 洪家楼街道", ((TextView) bind.findViewById(R.id.tv_city)).getText().toString());

        click(bind.findViewById(R.id.tv_cell));
        pick("选择小区", 0);
        click(bind.findViewById(R.id.tv_building));
        // Building index 1 is chosen, and the check below shows it is the second building.
        pick("选择楼宇", 1);
        click(bind.findViewById(R.id.tv_unit));
        pick("选择单元", 0);
        assertEquals("2号楼", ((TextView) bind.findViewById(R.id.tv_building)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_room)).setText("201");
        // The room number is verified before binding, and the success dialog is dismissed to go
        // on.
        click(bind.findViewById(R.id.btn_verify));
        dialogWith("房间号验证成功").dismiss();
        click(bind.findViewById(R.id.tv_type));
        pick("选择用户类型", 2);
        click(bind.findViewById(R.id.btn_bind));
        dialogWith("绑定房间成功");
        // User type option 2 must reach owner/apply as ownerType 2.
        assertEquals("2", standIn.last("community/api/owner/apply").param("ownerType"));

        // Even a cancelled bind screen makes the fragment ask again, and the picker then lists the
        // new room second.
        shadowOf(home).receiveResult(toBind, Activity.RESULT_CANCELED, null);
        ListView rooms = ((AlertDialog) dialogWith("请选择绑定的房间")).getListView();
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("龙泉花园2号楼1单元201", rooms.getAdapter().getItem(1));
    }

    /**
     * Sets the region without the picker screens: it taps the city field and answers the started
     * intent directly with the four codes, where only the area and street vary between calls.
     */
    private static void region(BindRoomActivity bind, String area, String street) {
        click(bind.findViewById(R.id.tv_city));
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("ProvinceCode", "370000").putExtra("CityCode", "370100").putExtra("AreaCode", area).putExtra("StreetCode", street));
    }

    /**
     * Taps a field and picks an option from the dialog that opens.
     */
    private static void pickAt(BindRoomActivity bind, int field, String title, int index) {
        click(bind.findViewById(field));
        pick(title, index);
    }

    /**
     * Presses bind and expects the given toast.
     */
    private static void bindShows(BindRoomActivity bind, String toast) {
        click(bind.findViewById(R.id.btn_bind));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingSendsOnlyTheRoomVerifiedAndShown() {
        logIn();
        AppCompatActivity home = host(new NewOpenDoorFragment());
        button(dialogWith("请选择绑定的房间"), DialogInterface.BUTTON_NEGATIVE);
        BindRoomActivity bind = Robolectric.buildActivity(BindRoomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        region(bind, "370112", "370112001");
        pickAt(bind, R.id.tv_cell, "选择小区", 0);
        pickAt(bind, R.id.tv_building, "选择楼宇", 1);
        pickAt(bind, R.id.tv_unit, "选择单元", 0);
        EditText room = bind.findViewById(R.id.et_room);
        room.setText("201");
        pickAt(bind, R.id.tv_type, "选择用户类型", 0);
        // Every field is filled but the room has not been verified, so binding is refused.
        bindShows(bind, "请先验证房间号");

        click(bind.findViewById(R.id.btn_verify));
        dialogWith("房间号验证成功").dismiss();
        // Changing the room number after a successful check drops the verification.
        room.setText("301");
        bindShows(bind, "请先验证房间号");
        room.setText("999");
        click(bind.findViewById(R.id.btn_verify));
        // A room that does not exist leaves nothing verified.
        dialogWith("房间号不存在").dismiss();
        bindShows(bind, "请先验证房间号");

        room.setText("201");
        click(bind.findViewById(R.id.btn_verify));
        dialogWith("房间号验证成功").dismiss();
        // A new region clears the cell choice, and picking cell, building and unit again still
        // needs a fresh room check.
        region(bind, "370102", "370102001");
        bindShows(bind, "请选择小区");
        pickAt(bind, R.id.tv_cell, "选择小区", 0);
        pickAt(bind, R.id.tv_building, "选择楼宇", 0);
        pickAt(bind, R.id.tv_unit, "选择单元", 0);
        bindShows(bind, "请先验证房间号");
        // No bind request reached standIn at any point in this test.
        assertNull(standIn.last("community/api/owner/apply"));
    }

    @Test
    public void bindingRefusesStepsOutOfOrderAndCancelCloses() {
        logIn();
        NewOpenDoorFragment fragment = new NewOpenDoorFragment();
        AppCompatActivity home = host(fragment);
        button(dialogWith("请选择绑定的房间"), DialogInterface.BUTTON_NEGATIVE);
        BindRoomActivity bind = Robolectric.buildActivity(BindRoomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Picking a building before a city is refused with a toast.
        click(bind.findViewById(R.id.tv_building));
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        click(bind.findViewById(R.id.btn_cancel));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aResidentWithNoRoomYetCanReachBinding() {
        logIn();
        // Even with the first owner row removed, the picker still shows, and its negative button
        // still reaches the binding screen.
        standIn.table("platform_owners").remove(0);
        NewOpenDoorFragment fragment = new NewOpenDoorFragment();
        AppCompatActivity home = host(fragment);
        button(dialogWith("请选择绑定的房间"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BindRoomActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
