/* Stand-in for AndroidRecording's BarGraphRenderer (com.skd.androidrecording, not served): one bar per `divisions` bytes, from the bottom (or the top). */
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGraphRenderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    public void render(Canvas canvas, byte[] data, int width, int height) {
        int bars = data.length / divisions;
        for (int i = 0; i < bars; i++) {
            float x = width * i / (float) bars;
            float bar = Math.abs(data[i * divisions]) / 128f * height;
            canvas.drawLine(x, top ? 0 : height, x, top ? bar : height - bar, paint);
        }
    }
}
