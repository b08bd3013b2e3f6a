package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A form fragment with pictures: the grid R.id.grid_image of the subclass's layout shows the picked
 * pictures and a cell to add one (camera or gallery, up to `count`); the optional box R.id.cb_yuantu
 * says whether the originals are sent instead of compressed copies.
 */
public abstract class MainFragment extends Fragment {
    /**
     * Kept separate from other request codes so onActivityResult can tell the camera from the
     * gallery.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    private static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    /**
     * Most pictures that can be picked; subclasses may change it before the user picks.
     */
    public int count = 9;
    /**
     * Mirrors the cb_yuantu box; stays false when the layout has no such box.
     */
    public boolean isYuantu;
    /**
     * Absolute paths of app-owned copies, in the order the grid shows them.
     */
    public ArrayList<String> mSelectPath = new ArrayList<>();
    public MainGridAdapter mainGridAdapter;

    /** The plain picture form (grid, original-image box, commit button) of a subclass with no layout of its own. */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after onCreateView, so getView() is not null; mSelectPath may already hold
        // paths.
        mainGridAdapter = new MainGridAdapter(getActivity());
        mainGridAdapter.setData(toImages(mSelectPath));
        GridView grid = (GridView) getView().findViewById(R.id.grid_image);
        if (grid != null) {
            grid.setAdapter(mainGridAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's extra last cell sits at index size and adds a picture; tapping
                    // any other cell removes that picture.
                    if (position == mSelectPath.size()) {
                        choosePicture();
                    } else {
                        mSelectPath.remove(position);
                        mainGridAdapter.setData(toImages(mSelectPath));
                    }
                }
            });
        }
        CheckBox yuantu = (CheckBox) getView().findViewById(R.id.cb_yuantu);
        if (yuantu != null) {
            yuantu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isYuantu = isChecked;
                }
            });
        }
    }

    private void choosePicture() {
        // The dialog is skipped once the limit is reached.
        if (mSelectPath.size() >= count) {
            ToastUtil.show(getActivity(), "最多选择" + count + "张图片");
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PICTURE);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // Lets the gallery return several pictures, which come back as
                            // ClipData.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult(intent, REQUEST_CODE_ATTACH_PICTURE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // Without an output uri the camera only returns a small bitmap in the "data"
                // extra, which is saved at quality 95.
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    File file = newPictureFile();
                    try (OutputStream out = new FileOutputStream(file)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    mSelectPath.add(file.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_ATTACH_PICTURE) {
                if (data.getClipData() != null) {
                    // Stops at count: with 7 picked and 5 chosen, only 2 are added.
                    for (int i = 0; i < data.getClipData().getItemCount() && mSelectPath.size() < count; i++) {
                        mSelectPath.add(copy(data.getClipData().getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    mSelectPath.add(copy(data.getData()));
                }
            } else {
                // Other request codes return before the grid is refreshed.
                return;
            }
        } catch (IOException e) {
            // Paths copied before the failure stay in the list and are still shown.
            ToastUtil.show(getActivity(), "读取图片失败");
        }
        mainGridAdapter.setData(toImages(mSelectPath));
    }

    /** The picked picture's content as a file of the app's own. */
    private String copy(android.net.Uri uri) throws IOException {
        // The picture is copied because a content uri may stop being readable later, while a file
        // path does not.
        File file = newPictureFile();
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newPictureFile() {
        File dir = new File(getActivity().getCacheDir(), "pictures");
        dir.mkdirs();
        // nanoTime gives distinct names to pictures copied in quick succession in the multi-pick
        // loop.
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    /** The grid's cells for the picked paths. */
    public List<File> toImages(ArrayList<String> paths) {
        // One File per path, in the same order, so a grid position matches an index in
        // mSelectPath.
        List<File> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new File(path));
        }
        return images;
    }
}
