package dji.ux.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import dji.ux.base.SimpleFrameLayoutWidget;

/**
 * A key-following vertical slider with a value from 0 (bottom) to 1 (top). Dragging moves the
 * thumb; the value where the finger lifts goes to {@link #onValueUpdate}.
 */
public abstract class VerticalSlider extends SimpleFrameLayoutWidget {

    private Paint trackPaint;
    private Paint thumbPaint;
    private float value;

    public VerticalSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Told the value the user chose, from 0 to 1.
     */
    protected abstract void onValueUpdate(float value);

    /**
     * Moves the thumb to a value from elsewhere, without telling {@link #onValueUpdate}.
     */
    protected void onValueUpdatedExternally(float value) {
        // Clamped to 0 to 1, so a drag past either end pins the thumb there.
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // A FrameLayout skips onDraw by default. Without this call the track and thumb are never
        // drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's radius is a quarter of the shorter side. The track stops one radius short of
        // each end so the thumb stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        float x = getWidth() / 2f;
        canvas.drawLine(x, radius, x, getHeight() - radius, trackPaint);
        canvas.drawCircle(x, thumbY(radius), radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        // The span is the thumb centre's travel. For 200 high by 40 wide: radius 10, span 180, and
        // a touch at y 100 gives (200 - 10 - 100) / 180 = 0.5.
        float span = getHeight() - 2 * radius;
        // A view too small for the thumb takes no touches, which also avoids dividing by zero.
        if (span <= 0) return false;
        onValueUpdatedExternally((getHeight() - radius - event.getY()) / span);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a lift or cancel reports the value. The moves in between only redraw.
            onValueUpdate(value);
        }
        return true;
    }

    /**
     * The inverse of the touch mapping: value 0 puts the centre at height minus radius, and 1 puts
     * it at radius.
     */
    private float thumbY(float radius) {
        return getHeight() - radius - value * (getHeight() - 2 * radius);
    }
}
