/*
 * Runs OpenDoorFragment after logIn against the standIn tables. The first test checks that the
 * grid fills from the "doors" table, that a door added later appears only after a pull to refresh,
 * and that tapping doors sends requests to api/post_OpenDoor.ashx, read back through standIn.last.
 * The second test removes the fragment right after a pull and keeps idling, so a reply that
 * reaches a removed fragment must not throw.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.android.tlkj.longquan.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.Request;

public class OpenDoorFragmentTest extends DoorTest {

    @Test
    public void showsTheProjectsDoorsRefreshesOnPullAndOpensATappedDoor() {
        logIn();
        OpenDoorFragment fragment = new OpenDoorFragment();
        host(fragment);
        GridView grid = fragment.getView().findViewById(R.id.gv_door);
        idleUntil("the doors", () -> grid.getAdapter().getCount() == 3);
        assertEquals("小区南门", item(grid, 0));

        // The copy keeps every other field of the third door and changes only ID, Name and
        // DEVICE_ID, so the new door is told apart by D3002 and the count goes from 3 to 4.
        JsonObject door = standIn.table("doors").get(2).getAsJsonObject().deepCopy();
        door.addProperty("ID", "5");
        door.addProperty("Name", "地下车库");
        door.addProperty("DEVICE_ID", "D3002");
        standIn.table("doors").add(door);
        pull(fragment.getView().findViewById(R.id.refresh));
        idleUntil("the refreshed doors", () -> grid.getAdapter().getCount() == 4);

        tap(grid, 0);
        dialogWith("小区南门已开门").dismiss();
        assertEquals("860000000000011", standIn.last("api/post_OpenDoor.ashx").param("devNum"));

        tap(grid, 3);
        dialogWith("地下车库已开门");
        Request open = standIn.last("api/post_OpenDoor.ashx");
        assertEquals("3", open.param("Type"));
        assertEquals("D3002", open.param("DEVICE_ID"));
        assertEquals("8866", open.param("DEVICEPSW"));
    }

    @Test
    public void leavingBeforeTheDoorsArriveIsNoCrash() {
        logIn();
        OpenDoorFragment fragment = new OpenDoorFragment();
        AppCompatActivity home = host(fragment);
        GridView grid = fragment.getView().findViewById(R.id.gv_door);
        idleUntil("the doors", () -> grid.getAdapter().getCount() == 3);
        pull(fragment.getView().findViewById(R.id.refresh));
        home.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The condition turns true on its 61st check, which gives idleUntil 60 false rounds in
        // which a late reply can land; the one-element array lets the lambda change the count.
        int[] rounds = {0};
        idleUntil("the reply", () -> ++rounds[0] > 60);
    }
}
