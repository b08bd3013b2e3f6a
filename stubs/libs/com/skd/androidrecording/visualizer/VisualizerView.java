/* Stand-in for AndroidRecording's VisualizerView (com.skd.androidrecording, not served): draws the latest captured data with its renderers. */
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private final List<BarGraphRenderer> renderers = new ArrayList<>();
    private byte[] data;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        renderers.add(renderer);
    }

    public void updateVisualizerFFT(byte[] bytes) {
        data = bytes;
        invalidate();
    }

    public void release() {
        renderers.clear();
        data = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        for (BarGraphRenderer renderer : renderers) {
            renderer.render(canvas, data, getWidth(), getHeight());
        }
    }
}
