/*
 * Lets a fragment get a square picture from the camera or the gallery. intentToCapture and
 * intentToGallery start the picker through the fragment with this class's request codes. The
 * fragment must pass its onActivityResult to handleActivityResult. That method posts the crop to
 * the main looper, so it runs after onActivityResult has returned. crop cuts the centre square,
 * shrinks it to at most 480 px, writes a JPEG into the cache folder and hands the file and the
 * result intent to the callback.
 */
package com.android.tlkj.longquan.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes a photo (camera or gallery) for a fragment and crops it to a square picture, which the
 * callback receives after the fragment's onActivityResult has returned.
 */
public class AvatarUtils {
    private static final int REQUEST_CAPTURE = 3021;
    private static final int REQUEST_GALLERY = 3022;
    /**
     * Longest side of the cropped picture; smaller squares keep their size.
     */
    private static final int SIZE = 480;

    private final Fragment mFragment;
    private CropImageCallback mCropImageCallback;

    public AvatarUtils(Fragment fragment) {
        mFragment = fragment;
    }

    public void setCropImageCallback(CropImageCallback callback) {
        mCropImageCallback = callback;
    }

    public void intentToCapture() {
        mFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    public void intentToGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled results, empty results and other request codes are ignored, so the fragment
        // can forward every result here.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = crop(data);
                // With no callback set, the cropped file is written but nobody receives it.
                if (file != null && mCropImageCallback != null) {
                    mCropImageCallback.onCropImage(file, data);
                }
            }
        });
    }

    private File crop(Intent data) {
        try {
            // A gallery result carries a content uri; a camera result without an output uri
            // carries a small bitmap in the "data" extra.
            Bitmap photo = data.getData() != null
                    ? Utils.getBitmapFromUri(data.getData(), mFragment.getActivity())
                    : (Bitmap) data.getParcelableExtra("data");
            if (photo == null) {
                return null;
            }
            int side = Math.min(photo.getWidth(), photo.getHeight());
            // The offsets centre the square; a 640x480 photo gives side 480, x offset 80 and y
            // offset 0.
            Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
            // Min keeps small pictures from growing: a 300 px square stays 300, and a 1000 px
            // square becomes 480.
            Bitmap scaled = Bitmap.createScaledBitmap(square, Math.min(side, SIZE), Math.min(side, SIZE), true);
            // The timestamp in the name keeps earlier crops from being overwritten.
            File file = new File(mFragment.getActivity().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public interface CropImageCallback {
        void onCropImage(File cropPhotoFile, Intent data);
    }
}
