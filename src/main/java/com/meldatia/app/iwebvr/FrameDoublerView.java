package com.meldatia.app.iwebvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Frame doubler draws the bitmap twice, side by side,
 * so that it can be viewed in a VR device.
 */
public class FrameDoublerView extends ImageView {

    /**
     * Stretch modes. NONE and STRETCH both draw the whole bitmap into each half. FIT keeps the
     * aspect ratio inside each half. CROP trims the source to the aspect ratio of a half.
     */
    public static int NONE = 0;
    public static int FIT = 1;
    public static int STRETCH = 2;
    public static int CROP = 3;

    private Bitmap bitmap = null;
    private Paint paint;

    private Rect srcRect;
    private Rect clipLeft;
    private Rect clipRight;
    private Rect divider;
    private Paint paintDivider = null;
    private int stretchMode = FrameDoublerView.NONE;
    /**
     * Both values are percents of the half width, not of the full view.
     */
    private int vrPadding = 0; // Removes padding from screen sides (%)
    private int vrGap = 0; // Adds gap between screen side (%)


    public FrameDoublerView(Context context) {
        super(context);
        init();
    }


    public FrameDoublerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public FrameDoublerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Init things here
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paintDivider = new Paint();
        paintDivider.setColor(0xFF7F7F7F);
    }


    /**
     * Adjust display
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int half = width / 2;
        // A 1-pixel line at the midpoint, drawn over both halves in onDraw.
        divider = new Rect(half, 0, half+1, height);
        adjustSize(width, height);
    }


    /**
     * Set stretch mode
     */
    public void setStretchMode(int stretch) {
        this.stretchMode = stretch;
        // Before layout the width and height are 0, so adjustSize returns early and onSizeChanged
        // recomputes later.
        adjustSize(getWidth(), getHeight());
    }


    /**
     * Get padding. Used to remove edges from VR displays.
     * Please note always return percent.
     *
     * @return padding as percent value
     */
    public int getVrPadding() {
        return vrPadding;
    }


    /**
     * Set padding as percent
     *
     * @param vrPadding - percent value
     */
    public void setVrPadding(int vrPadding) {
        this.vrPadding = vrPadding;
        // Called only to recompute the rectangles with the new value.
        setStretchMode(stretchMode);
    }


    /**
     * Get center gap (percent based)
     *
     * @return percent gap (0..100)
     */
    public int getVrGap() {
        return vrGap;
    }


    /**
     * Set center gap (percent based)
     */
    public void setVrGap(int vrGap) {
        this.vrGap = vrGap;
        setStretchMode(stretchMode);
    }


    /**
     * Adjust view size based on stretch mode
     * (None, Fit, Crop) and Padding
     */
    private void adjustSize(int viewWidth, int viewHeight) {

        // Skips work before layout. This also avoids dividing by a zero clipHeight.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        int clipWidth = viewWidth / 2;
        int clipHeight = viewHeight;

        clipLeft = new Rect(0, 0, clipWidth, clipHeight);
        clipRight = new Rect(clipWidth, 0, viewWidth, viewHeight);
        // A null source rectangle makes drawBitmap use the whole bitmap.
        srcRect = null;

        // VR specifics (gap/padding)
        int pad = vrPadding * clipWidth / 100;
        int gap = vrGap * clipWidth / 100;

        if (stretchMode != NONE && stretchMode != STRETCH) {
            try {

                // With no bitmap yet this throws and is caught, leaving the full-half rectangles.
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                double clipRatio = 1.0 * clipWidth / clipHeight;
                double srcRatio = 1.0 * w / h;
                int offsetX = 0;
                int offsetY = 0;

                if (stretchMode == FIT) {
                    if (srcRatio != clipRatio) {

                        // FIT example: a half of 500x1000 (ratio 0.5) and a bitmap of 1000x1000
                        // give dh = 1000*500/1000 = 500 and offsetY = 250, a centred band from 250
                        // to 750.
                        if (srcRatio > clipRatio) {
                            int dw = clipWidth;
                            int dh = h * dw / w;
                            offsetY = (clipHeight - dh) / 2;
                        } else {
                            int dh = clipHeight;
                            int dw = w * dh / h;
                            offsetX = (clipWidth - dw) / 2;
                        }

                    }

                    clipLeft = new Rect(
                        offsetX,
                        offsetY,
                        clipWidth - offsetX,
                        clipHeight - offsetY
                    );

                    clipRight = new Rect(
                        clipWidth + offsetX,
                        offsetY,
                        viewWidth - offsetX,
                        clipHeight - offsetY
                    );

                } else if (stretchMode == CROP) {
                    if (srcRatio != clipRatio) {
                        if (srcRatio > clipRatio) {
                            // CROP example with the same sizes: dw = 500*1000/1000 = 500 and
                            // offsetX = 250, so source columns 250 to 749 are used.
                            int dh = h;
                            int dw = clipWidth * dh / clipHeight;
                            offsetX = (w - dw) / 2;
                        } else {
                            int dw = w;
                            int dh = clipHeight * dw / clipWidth;
                            offsetY = (h - dh) / 2;
                        }
                    }

                    srcRect = new Rect(
                        offsetX,
                        offsetY,
                        w - offsetX,
                        h - offsetY
                    );

                }

            } catch (Exception e) {
                // Ignore
            }
        }

        // Calculate VR image with padding/gap
        int vw = clipLeft.width();
        int vh = clipLeft.height();
        // Shrinking the width by pad+gap shrinks the height in proportion, centred. For vw 500, vh
        // 1000 and pad 50: (1000 - 450*1000/500)/2 = 50.
        int voff = (vh - (vw - pad - gap) * vh / vw) / 2;

        // Padding trims the outer edge of each eye and the gap trims the inner edge, mirrored on
        // the right side.
        clipLeft.set(
            clipLeft.left + pad,
            clipLeft.top + voff,
            clipLeft.right - gap,
            clipLeft.bottom - voff
        );

        clipRight.set(
            clipRight.left + gap,
            clipRight.top + voff,
            clipRight.right - pad,
            clipRight.bottom - voff
        );

        invalidate();
    }


    /* VR Touch Adjustments */

    /**
     * In VR apps, touch events are based on viewport.
     * Calculate touch location aligned to actual viewport
     * by applying padding adjustment. NOTE: Gap is not counted.
     *
     * @param x
     * @param y
     *
     * @return corrected touch location
     */
    public PointF getAdjustedLocation(float x, float y, View touchView) {
        // Before the first layout there are no rectangles, so the point is passed through
        // unchanged.
        if (clipLeft == null) {
            return new PointF(x, y);
        }
        int vw = clipLeft.width();
        int vh = clipLeft.height();
        int tw = touchView.getWidth();
        int th = touchView.getHeight();
        // Maps a point in the left eye rectangle onto touchView. With left 50, vw 450 and tw 900,
        // x = 275 maps to 450. Points in the right half map beyond tw.
        float fx = 1.0f * (x - clipLeft.left) * tw / vw;
        float fy = 1.0f * (y - clipLeft.top) * th / vh;
        return new PointF(fx, fy);
    }


    /**
     * Get bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Set bitmap for rendering. Bitmap will be streched
     * to view size (accounting padding). Rendering is done
     * through onDraw event.
     */
    public void setBitmap(Bitmap bitmap) {
        Bitmap previous = this.bitmap;
        this.bitmap = bitmap;
        // A bitmap of another size recomputes the rectangles; adjustSize invalidates, so this
        // runs on the UI thread.
        if (bitmap != null && (previous == null || previous.getWidth() != bitmap.getWidth()
                || previous.getHeight() != bitmap.getHeight())) {
            adjustSize(getWidth(), getHeight());
        }
        this.postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Black fills the letterbox, padding and gap areas.
        canvas.drawColor(Color.BLACK);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, srcRect, clipLeft, paint);
            canvas.drawBitmap(bitmap, srcRect, clipRight, paint);
            canvas.drawRect(divider, paintDivider);
        }
    }


}
