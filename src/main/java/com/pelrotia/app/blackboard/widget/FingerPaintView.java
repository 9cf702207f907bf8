package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.blackboard.model.FingerPaintPath;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;

import java.util.Stack;

public class FingerPaintView extends View {

    private float lastX;

    private float lastY;

    private final Paint paint;

    private FingerPaintPath path;

    final Context context;

    private Stack<PathHolder> history;

    private Stack<PathHolder> redoStack;

    private int defaultColor;

    private OnResetEffectsListener listener;

    /**
     * Whether the view has been restored from a saved instance state. Checked in onSizeChanged()
     * to redraw the restored contents.
     */
    private boolean restored;

    public FingerPaintView(Context context) {
        this(context, null, null);
    }

    public FingerPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public FingerPaintView(Context context, OnResetEffectsListener listener) {
        this(context, null, listener);
    }

    public FingerPaintView(Context context, AttributeSet attrs, OnResetEffectsListener listener) {
        super(context, attrs);
        this.context = context;
        this.restored = false;
        // Initial brush color as a packed ARGB int.
        this.defaultColor = -15784708;
        this.paint = createPaint(defaultColor, getDefaultStrokeWidth());
        this.path = new FingerPaintPath();
        this.history = new Stack<>();
        this.redoStack = new Stack<>();
        this.listener = listener;
        Logger.debug("LIFECYCLE", "FingerPaintView");
    }

    /**
     * Starts drawing.
     *
     * @param x x-coordinate on the screen.
     * @param y y-coordinate on the screen.
     */
    private void startStroke(final float x, final float y) {
        this.path = new FingerPaintPath();
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Helper method to create a new paint object.
     *
     * @param color       Color of stroke or fill in ARGB format.
     * @param strokeWidth width for stroke. In our case the size of the drawing tool.
     * @return a new Paint object with the given attributes.
     */
    private static Paint createPaint(int color, float strokeWidth) {
        Paint newPaint = new Paint();
        newPaint.setAntiAlias(true);
        newPaint.setDither(true);
        newPaint.setColor(color);
        newPaint.setStyle(Paint.Style.STROKE);
        newPaint.setStrokeJoin(Paint.Join.ROUND);
        newPaint.setStrokeCap(Paint.Cap.ROUND);
        newPaint.setStrokeWidth(strokeWidth);
        return newPaint;
    }

    /**
     * Extends the already existing drawing.
     *
     * @param x x-coordinate on the screen.
     * @param y y-coordinate on the screen.
     */
    private void extendStroke(final float x, final float y) {
        final float effect = 4f;
        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);
        // Movements under 4 pixels on both axes are ignored so jitter does not add tiny segments;
        // lastX/lastY only advance when a segment is added.
        if (dx >= effect || dy >= effect) {
            // Curves to the midpoint between the last accepted point and the new one, using the
            // last point as control; this smooths the line. For example, last (10,10) and new
            // (20,10) give a curve ending at (15,10).
            this.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            this.lastX = x;
            this.lastY = y;
        }
        invalidate();
    }

    /**
     * After a finger is released from the screen. Finishes the current stroke and adds it to the
     * history.
     */
    private void finishStroke() {
        // Closes the gap between the last quad midpoint and the last accepted touch point, so the
        // stroke ends where the finger was last recorded.
        this.path.lineTo(lastX, lastY);
        // The path is copied and PathHolder copies the paint, so later moveTo/reset calls on the
        // live path and later color or size changes do not alter strokes already in the history.
        this.history.push(new PathHolder(new FingerPaintPath(path), paint));
    }

    final boolean exportDrawing() {
        //Create bitmap and draw view on it
        setDrawingCacheEnabled(true);
        // Measuring and laying out with the current size before building the cache makes sure the
        // cache bitmap has the view's real dimensions.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getWidth(), getHeight());
        buildDrawingCache(true);
        Bitmap vectorDrawn = getDrawingCache();
        if (vectorDrawn != null && !vectorDrawn.isRecycled()) {
            String location = null;
            try {
                location = ImageUtils.saveBitmap(context, "blackboard", vectorDrawn);
            } catch (final RuntimeException ex) {
                Logger.errorWithThrowable("onDrawExport", "bitmap creation error", ex);
            }
            // The drawing cache is only switched off on this path; when the bitmap is missing or
            // recycled it stays enabled.
            setDrawingCacheEnabled(false);
            // True only when ImageUtils returned a location; a RuntimeException while saving is
            // logged and gives false.
            return location != null;
        }
        return false;
    }

    protected void clearPath() {
        path.reset();
    }

    /**
     * Changes the eraser mode of the FingerPaintView.
     *
     * @param eraserMode if true, the FingerPaintView draws in the color of the background.
     */
    public void setEraserMode(final boolean eraserMode) {
        notifyResetListener();
        // Erasing paints in the background color rather than removing pixels; defaultColor is kept
        // so leaving eraser mode returns to the last chosen brush color.
        paint.setColor(eraserMode ? context.getResources().getColor(R.color.blackboard_background) :
                defaultColor);
    }

    /**
     * Removes the last path. Draws the whole history again.
     */
    public boolean undo() {
        if (history.isEmpty()) {
            return false;
        }
        // The undone stroke moves to the redo stack; a new stroke does not empty the redo stack,
        // so redo can still bring it back afterwards.
        redoStack.push(history.pop());
        // The live path is cleared because after ACTION_UP it still holds the last finished stroke
        // and would otherwise keep showing it.
        clearPath();
        invalidate();
        return true;
    }

    /**
     * Restores the last undone path.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        history.push(redoStack.pop());
        clearPath();
        invalidate();
        return true;
    }

    /**
     * Removes all drawings.
     */
    public void clear() {
        path.reset();
        history.removeAllElements();
        redoStack.removeAllElements();
        invalidate();
    }

    /**
     * Notifies the {@link FingerPaintView.OnResetEffectsListener}, if one is set.
     */
    public void notifyResetListener() {
        if (listener != null) {
            listener.onEffectsReset();
        }
    }

    /**
     * @return the current color of the brush.
     */
    public int getColor() {
        return paint.getColor();
    }

    /**
     * @return the default size of the eraser.
     */
    public int getDefaultEraserWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.blackboardEraserWidth);
    }

    /**
     * @return the default stroke width in pixels.
     */
    public int getDefaultStrokeWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.blackboardStrokeWidth);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        for (final PathHolder path : history) {
            canvas.drawPath(path.path, path.paint);
        }
        // The in-progress stroke is drawn last so it sits on top of every finished path, and it is
        // drawn with the live paint, so a color or size change shows on it at once.
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        Logger.debug("LIFECYCLE", "onRestoreInstanceState");
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState loadedState = (SavedState) state;
            super.onRestoreInstanceState(loadedState.getSuperState());
            this.paint.setColor(loadedState.color);
            // Copies into the existing path object instead of replacing it, since startStroke and
            // clearPath act on this field.
            this.path.set(loadedState.path);
            // The stacks are taken over from the saved state, so later edits go straight into the
            // restored collections.
            this.redoStack = loadedState.redoStack;
            this.history = loadedState.historyStack;
            restored = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.debug("LIFECYCLE", "onSaveInstanceState");
        Parcelable parent = super.onSaveInstanceState();
        SavedState state = new SavedState(parent);
        state.color = this.paint.getColor();
        state.path = this.path;
        state.redoStack = this.redoStack;
        state.historyStack = this.history;
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.debug("LIFECYCLE", "onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        // After a restore the live path may still hold the saved in-progress stroke, which was
        // already drawn from history; clearing it avoids drawing it twice once the view has its
        // size.
        if (restored) {
            clearPath();
            invalidate();
        }
        Logger.debug("onSizeChanged", "" + restored);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // ACTION_POINTER events and ACTION_CANCEL are ignored, so a cancelled gesture leaves its
        // stroke unfinished and out of the history.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
        }
        // Always consumes the event so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * Sets the color of the brush
     *
     * @param color of the brush
     */
    public void setColor(final int color) {
        notifyResetListener();
        // Storing the color in defaultColor lets setEraserMode(false) restore it later.
        this.defaultColor = color;
        this.paint.setColor(color);
    }

    /**
     * Sets the listener for the Event.
     *
     * @param listener for the reset event.
     */
    public void setOnResetEffectsListener(OnResetEffectsListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the size of the drawing tool.
     *
     * @param size the width
     */
    public void setSize(float size) {
        this.paint.setStrokeWidth(size);
    }

    /**
     * Listener that is told when the drawing effects are reset.
     */
    public static interface OnResetEffectsListener {

        /**
         * Called when the brush color or eraser mode changes.
         */
        void onEffectsReset();
    }

    final static class PathHolder implements Parcelable {

        public static final Creator<PathHolder> CREATOR = new PathHolderCreator();
        public FingerPaintPath path;
        public Paint paint;

        public PathHolder(final Parcel in) {
            readFromParcel(in);
        }

        public PathHolder(final FingerPaintPath path, final Paint paint) {
            this.path = path;
            this.paint = new Paint(paint);
        }

        private void readFromParcel(final Parcel in) {
            this.path = in.readParcelable(PathHolder.class.getClassLoader());
            // Only color and stroke width are stored, so a restored paint is rebuilt with the same
            // antialias, dither, round joins and caps as createPaint gives.
            this.paint = createPaint(in.readInt(), in.readFloat());
            Logger.debug("PATH_HOLDER", "readToParcel");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The order path, color, width must match readFromParcel exactly.
            dest.writeParcelable(this.path, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            dest.writeInt(this.paint.getColor());
            dest.writeFloat(this.paint.getStrokeWidth());
        }
    }

    /**
     * Holds the state for the FingerPaintView.
     */
    public static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new SavedStateCreator();

        public int color;

        public int width;

        public FingerPaintPath path;

        public Stack<PathHolder> redoStack;

        public Stack<PathHolder> historyStack;

        private SavedState(final Parcel in) {
            super(in);
            // The stacks must exist before readTypedList fills them.
            redoStack = new Stack<PathHolder>();
            historyStack = new Stack<PathHolder>();
            readFromParcel(in);
        }

        public SavedState(final Parcelable superSate) {
            super(superSate);
        }

        private void readFromParcel(final Parcel in) {
            // The single path is written as a one-element typed array, so it is read back the same
            // way and taken from index 0.
            FingerPaintPath[] paths = new FingerPaintPath[1];
            // Read order color, width, path, redo stack, history must match writeToParcel.
            this.color = in.readInt();
            this.width = in.readInt();
            in.readTypedArray(paths, FingerPaintPath.CREATOR);
            this.path = paths[0];
            in.readTypedList(redoStack, PathHolder.CREATOR);
            in.readTypedList(historyStack, PathHolder.CREATOR);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.color);
            out.writeInt(this.width);
            out.writeTypedArray(new FingerPaintPath[]{this.path}, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            out.writeTypedList(redoStack);
            out.writeTypedList(historyStack);
        }

        /**
         * Rebuilds a state from a parcel with the parcel constructor.
         */
        static final class SavedStateCreator implements Creator<SavedState> {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        }
    }

}
