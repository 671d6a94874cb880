/*
 * Each draw rebuilds a square frame centred in the view, five-eighths of its shorter side, then
 * paints in a fixed order: translucent bands around the frame, then L-shaped corner marks and a
 * middle line, then the hint text. All of these use one shared Paint, which keeps its settings
 * from step to step, so each step sets its own colour first.
 */
package com.galmetra.bus.consumer.xch.scanzxing.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: dims everything outside a centred square frame, marks the
 * frame's corners and a scan line, and shows a hint below it.
 */
public class ViewfinderView extends View {

    /**
     * Android colours are ARGB, so this is black at alpha 0x60 (96 of 255), which lets the preview
     * show through the bands.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00C0FF;
    private static final String HINT = "将二维码放入框内，即可自动扫描";

    /**
     * Reused by every draw; the text size and alignment set last stay on it into the next draw,
     * where only rectangles are drawn before them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Multiplying before dividing keeps precision. For a 480 by 800 view, side is 300, left 90
        // and top 250, so the frame spans (90, 250) to (390, 550).
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side bands span only the frame's height, so no two bands overlap and darken a strip
        // twice.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float density = getResources().getDisplayMetrics().density;
        // These sizes are in dp: at density 2 a corner arm is 32 px long and 6 px thick.
        int corner = (int) (16 * density);
        int thick = (int) (3 * density);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);
        int middle = frame.centerY();
        // The line is two pixels tall and inset by the bar thickness, so it stops at the vertical
        // corner bars.
        canvas.drawRect(frame.left + thick, middle - 1, frame.right - thick, middle + 1, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Align.CENTER makes x the text's centre; y is the baseline, 32 dp below the frame.
        canvas.drawText(HINT, width / 2f, frame.bottom + 32 * density, paint);
    }
}
