/*
 * Simulates choosing a gallery picture from a Robolectric test. It taps the picture grid's
 * trailing add cell and picks the second choice in the dialog that opens. It then writes a small
 * JPEG into the cache directory and returns its file Uri as an OK result to the activity request
 * the tap started.
 */
package com.android.tlkj.longquan.ui.module.housekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowDialog;

/** Picks a picture from the gallery the way a user does through MainFragment's "add" cell. */
public final class Pictures {
    public static File pick(Activity activity) throws IOException {
        GridView grid = activity.findViewById(com.android.tlkj.longquan.R.id.grid_image);
        // The add cell is the last one, so a grid holding two pictures has three cells and this
        // index is 2.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);

        // The nanoTime suffix keeps two picks in one test from writing to the same file.
        File file = new File(activity.getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture is written before the result goes back, so the screen can read it as soon as
        // it gets the Uri.
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }
}
