/*
 * Draws a bitmap scaled to fit, centred, in the view's width less its left and right insets, and
 * keeps the photo-to-view matrix and the photo's view bounds rebuilt whenever the photo, insets or
 * size change. When a horizon level listener is set, a line with a circle at its centre is drawn
 * at the horizon level, and each touch moves it: the touch row is clamped between the allowed top
 * and the photo's bottom, mapped back into photo pixels through the inverted matrix and reported.
 * The resize listener runs after each size change, once the matrix is rebuilt.
 */
package yo.valdero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the edited photo fitted into the view. With a horizon level listener set, it also shows
 * the horizon line, which the user drags; the level is kept in photo pixels.
 */
public class PreviewPhotoView extends View {

    public interface HorizonLevelListener {
        /** commit is true when the drag ends. */
        void onHorizonLevelChanged(float level, boolean commit);
    }

    public interface ResizeListener {
        void onResize();
    }

    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix photoMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF photoRect = new RectF();
    private final float[] point = new float[2];
    private Bitmap photo;
    private HorizonLevelListener horizonLevelListener;
    private ResizeListener resizeListener;
    /**
     * A photo row, not a view row; it is mapped through photoMatrix to draw the line.
     */
    private float horizonLevel;
    /**
     * Set by every handled touch; only setHorizonLevelChanged clears it.
     */
    private boolean horizonLevelChanged;
    /**
     * A view row; at the default 0 the photo's own top is the limit.
     */
    private int maxHorizonThreshold;
    /**
     * Null means no insets; only left and right are used.
     */
    private Insets insets;

    public PreviewPhotoView(Context context) {
        this(context, null);
    }

    public PreviewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFFFEB3B);
        // 3 dp in pixels: at density 2 the line is 6 px wide.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        // The matrix depends on the photo's size, so it is rebuilt before the redraw.
        updateMatrix();
        invalidate();
    }

    public void setColorFilter(ColorFilter filter) {
        photoPaint.setColorFilter(filter);
        invalidate();
    }

    /** Maps photo pixels to view pixels. */
    public Matrix getPhotoMatrix() {
        // The same instance each time, reset by every rebuild, so holders see later changes; it is
        // the identity while there is no photo or no view size.
        return photoMatrix;
    }

    /** The photo's bounds in view pixels. */
    public RectF getPhotoRect() {
        return photoRect;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        updateMatrix();
        invalidate();
    }

    public void setHorizonLevelListener(HorizonLevelListener listener) {
        horizonLevelListener = listener;
        invalidate();
    }

    public void setResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    public float getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(float level) {
        horizonLevel = level;
        invalidate();
    }

    public boolean isHorizonLevelChanged() {
        return horizonLevelChanged;
    }

    public void setHorizonLevelChanged(boolean changed) {
        horizonLevelChanged = changed;
    }

    /** The highest view row the horizon line may be dragged to. */
    public void setMaxHorizonThreshold(int threshold) {
        maxHorizonThreshold = threshold;
    }

    /** The view row of the horizon line. */
    public float getThumbVerticalPosition() {
        // Only y matters, since the line spans the photo's width. If height limits the fit, a 2000
        // px photo in a 1000 px view scales by 0.5, so level 800 maps to row 400.
        point[0] = 0;
        point[1] = horizonLevel;
        photoMatrix.mapPoints(point);
        return point[1];
    }

    /**
     * Drops references without recycling the bitmap; onDraw and onTouchEvent then do nothing.
     */
    public void dispose() {
        photo = null;
        horizonLevelListener = null;
        resizeListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt before the listener runs, so getPhotoRect() and getPhotoMatrix() already reflect
        // the new size.
        updateMatrix();
        if (resizeListener != null) {
            resizeListener.onResize();
        }
    }

    private void updateMatrix() {
        photoMatrix.reset();
        photoRect.setEmpty();
        // Before layout the view has no size; the identity matrix and empty rect stay until
        // setPhoto or onSizeChanged rebuilds them.
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float left = insets != null ? insets.left : 0;
        float right = getWidth() - (insets != null ? insets.right : 0);
        RectF dst = new RectF(left, 0, right, getHeight());
        // CENTER keeps the aspect ratio: a 4000x3000 photo in a 1000x1000 area scales by 0.25 to
        // 1000x750, offset (1000 - 750) / 2 = 125 px down.
        photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), dst, Matrix.ScaleToFit.CENTER);
        // The photo's full rectangle, mapped through the matrix, becomes its bounds in view
        // pixels.
        photoRect.set(0, 0, photo.getWidth(), photo.getHeight());
        photoMatrix.mapRect(photoRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so nothing is drawn until a live photo is set.
        if (photo == null || photo.isRecycled()) {
            return;
        }
        canvas.drawBitmap(photo, photoMatrix, photoPaint);
        if (horizonLevelListener != null) {
            float y = getThumbVerticalPosition();
            canvas.drawLine(photoRect.left, y, photoRect.right, y, linePaint);
            // Radius 12 dp with the line's paint, whose default fill style fills the circle.
            canvas.drawCircle(photoRect.centerX(), y, 12 * getResources().getDisplayMetrics().density, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on while there is no line to drag.
        if (horizonLevelListener == null || photo == null) {
            return false;
        }
        int action = event.getActionMasked();
        // E.g. photo top 125, threshold 200, bottom 875: a touch at row 50 becomes 200 and one at
        // 900 becomes 875.
        float top = Math.max(photoRect.top, maxHorizonThreshold);
        float y = Math.min(Math.max(event.getY(), top), photoRect.bottom);
        // Inverted on every event so it follows the latest matrix.
        photoMatrix.invert(inverse);
        point[0] = 0;
        point[1] = y;
        inverse.mapPoints(point);
        // With scale 0.25 and offset 125, view row 325 gives level (325 - 125) / 0.25 = 800.
        horizonLevel = point[1];
        horizonLevelChanged = true;
        invalidate();
        // Downs and moves report commit false; only up or cancel ends the drag with a commit.
        boolean commit = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        horizonLevelListener.onHorizonLevelChanged(horizonLevel, commit);
        // Consuming the down event is what brings the following moves and the up to this view.
        return true;
    }
}
