/*
 * Scans for QR codes in the camera preview. Once the SurfaceView's surface exists, the camera is
 * opened and sends every frame to onPreviewFrame, where ZXing tries to decode it. The first
 * successful decode ends the screen with RESULT_OK. The camera is held in mCamera from
 * surfaceCreated until surfaceDestroyed.
 */
package com.android.tlkj.longquan.ui.module.main;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: reads the camera's preview frames until one holds a QR code, and returns its text as
 * result_type 1 / result_string.
 */
public class QRScanActivity extends ToolbarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() takes the first back-facing camera; a busy or missing camera ends up
            // in the catch below, leaving only a stack trace and no preview.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before stopPreview and release so that no frame arrives for
            // a released camera; nulling mCamera makes a second surfaceDestroyed do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is read as luminance at the preview size, which relies on the default
        // NV21 format, whose first width*height bytes are the Y plane; for example, 640x480 gives
        // 307200 luminance bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Clearing the callback stops later frames from being decoded or from finishing the
            // activity a second time while it closes.
            camera.setPreviewCallback(null);
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result.getText());
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        } catch (ReaderException e) {
            // no code in this frame yet
        }
    }
}
