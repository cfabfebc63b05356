/*
 * Draws a grid overlay on the video feed, sized to the shape of the camera frame. The grid type
 * arrives as a GridLineEvent on the event bus, subscribed only while the view is attached, and
 * setType shows or hides the view. Camera mode and photo aspect ratio arrive through
 * transformValue and set the ratio that onDraw uses to inset the grid horizontally.
 */
package dji.ux.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.SimpleFrameLayoutWidget;

public class GridLine extends SimpleFrameLayoutWidget implements Action1<Events.GridLineEvent> {
    private static final int NUM_LINES = 4;
    private static final int LINE_WIDTH = 1;
    private Paint paint;
    private int type = Events.GridLineEvent.TYPE_NONE;
    /**
     * Width-to-height ratio of the image area; 16:9 until a photo aspect ratio says otherwise.
     */
    private float ratio = 16.0f / 9;
    private CameraMode cameraMode;
    private PhotoAspectRatio photoAspectRatio;
    private CompositeSubscription subscription;

    private CameraKey cameraModeKey;

    public GridLine(Context context) {
        this(context, null);
    }

    public GridLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    @Override
    public void call(Events.GridLineEvent gridLineEvent) {
        setType(gridLineEvent.gridType);
    }

    @Override
    public void initKey() {
        addDependentKey(CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO));
        cameraModeKey = CameraKey.create(CameraKey.MODE);
        addDependentKey(cameraModeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        if (this.isInEditMode()) return;

        // A FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.grid_line));
        paint.setStrokeWidth(LINE_WIDTH);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isInEditMode()) return;
        // Made on each attach, as each detach ends it.
        subscription = new CompositeSubscription();
        subscription.add(UXSDKEventBus.getInstance().register(Events.GridLineEvent.class).
                observeOn(AndroidSchedulers.mainThread()).subscribe(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // The grid is centred and inset to the width height*ratio, so a 1920x1080 view at 4:3
        // gives 1440 wide and an offset of 240. A view narrower than the ratio clamps to 0 and
        // uses its full width.
        int offset = (int) ((width - ratio * height) / 2);
        if (offset < 0) offset = 0;
        // Subtracting the line width keeps the right and bottom lines inside the view.
        float w = width  - LINE_WIDTH;
        float h = height - LINE_WIDTH;
        float left = offset;
        float right = w - offset;
        float bottom = h - 0;
        float top = 0;
        if (type != Events.GridLineEvent.TYPE_NONE) {
            float spanX = right - left;
            float spanY = bottom - top;
            // With four lines per axis the step is a third of the span; in the 4:3 example that is
            // 1439/3 ≈ 479.7 px, placing vertical lines near 720 and 1200.
            float deltaX = spanX / (NUM_LINES - 1);
            float deltaY = spanY / (NUM_LINES - 1);
            float lineY = top + deltaY;
            // The loop stops half a step before the bottom edge, so only the two inner lines of
            // four are drawn on each axis, whatever the float sums come to.
            for (; lineY < bottom - deltaY / 2; lineY += deltaY) {
                canvas.drawLine(left, lineY, right, lineY, paint);
            }
            float lineX = left + deltaX;
            for (; lineX < right - deltaX / 2; lineX += deltaX) {
                canvas.drawLine(lineX, top, lineX, bottom, paint);
            }
            if (type == Events.GridLineEvent.TYPE_PARALLEL_DIAGONAL) {
                canvas.drawLine(left, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, top, paint);
            }
        }
    }

    public void setType(int gridLineType) {
        // Repeated events with the same type do nothing, and TYPE_NONE hides the view instead of
        // drawing an empty grid.
        if (this.type != gridLineType) {
            this.type = gridLineType;
            setVisibility(type == Events.GridLineEvent.TYPE_NONE ? GONE : VISIBLE);
            invalidate();
        }
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Only two keys are registered in initKey, so any key other than the mode key is taken as
        // the aspect ratio.
        if (key == cameraModeKey)
            cameraMode = (CameraMode) value;
        else
            photoAspectRatio = (PhotoAspectRatio) value;
        // Outside photo mode, and for any aspect ratio other than 4:3 or 3:2, the ratio is 16:9.
        if (cameraMode == CameraMode.SHOOT_PHOTO) {
            ratio = photoAspectRatio == PhotoAspectRatio.RATIO_4_3 ? 4.0f / 3 :
                    photoAspectRatio == PhotoAspectRatio.RATIO_3_2 ? 3.0f / 2 : 16.0f / 9;
        } else {
            ratio = 16.0f / 9;
        }
        // postInvalidate is used because it can be called from any thread.
        postInvalidate();
    }
}
