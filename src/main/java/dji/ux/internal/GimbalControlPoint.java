/*
 * Provides an on-screen joystick that turns the gimbal at a speed set by how far the finger is
 * dragged. show anchors the point at the touch and records it as the origin. onMove moves the
 * thumb image, redraws the direction arrow and stores the drag offset, and onMoveEnd stops sending
 * and zeroes that offset. During a drag, an RxJava interval reads the offset every 50 ms and sends
 * a speed-mode rotation, so show must come before onMove for the origin to be right.
 */
package dji.ux.internal;

import android.content.Context;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.log.DJILog;
import dji.sdk.base.BaseProduct;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import dji.ux.R;
import dji.ux.util.GimbalUtils;

import java.util.concurrent.TimeUnit;

public class GimbalControlPoint extends FrameLayout {
    private static final String TAG = "GimbalControlPoint";
    private ImageView gimbalPoint;
    private ImageView gimbalMove;
    private ImageView gimbalArrow;
    private Gimbal gimbal;
    private int gimbalArrowW = 0;
    private int gimbalArrowH = 0;
    private float firstX;
    private float firstY;
    /**
     * Drag offset from the origin, written by onMove and read by the interval callback on RxJava's
     * computation scheduler.
     */
    private float moveDeltaX;
    private float moveDeltaY;
    private Vibrator vibrator;
    private static final float VELOCITY_FACTOR = 16f;
    /**
     * Reused for every rotation; its mode is set to SPEED once in initView.
     */
    private Rotation.Builder builder;
    private Subscription gimbalMoveSubscription;

    public GimbalControlPoint(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Yaw is allowed only when the gimbal reports ADJUST_YAW support and GimbalUtils does not
     * report yaw as locked.
     */
    private boolean canRotateGimbalYaw() {
        Gimbal gimbal = getGimbalInstance();
        // Without known capabilities, yaw rotation is allowed
        if (gimbal == null || gimbal.getCapabilities() == null) {
            return true;
        }
        return gimbal.getCapabilities().get(CapabilityKey.ADJUST_YAW).isSupported()
                && !GimbalUtils.isYawLocked();
    }

    /**
     * Looks up the gimbal only while none is cached; once found, it is kept for the life of this
     * view.
     */
    private Gimbal getGimbalInstance() {
        if (gimbal == null && DJISDKManager.getInstance() != null) {
            BaseProduct product = DJISDKManager.getInstance().getProduct();
            if (product != null) {
                gimbal = product.getGimbal();
            }
        }
        return gimbal;
    }

    private void rotateGimbalBySpeed(float yaw, float pitch) {
        // A zero component is sent as Float.MAX_VALUE instead of 0, and both axes are set on every
        // call because the builder is shared.
        yaw = yaw == 0 ? Float.MAX_VALUE : yaw;
        pitch = pitch == 0 ? Float.MAX_VALUE : pitch;

        Rotation rotation = builder
                .yaw(yaw)
                .pitch(pitch)
                .build();
        Gimbal gimbal = getGimbalInstance();
        if (gimbal != null) {
            gimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        DJILog.d(TAG, "Gimbal rotation failed: " + djiError);
                    }
                }
            });
        }
    }

    private void toggleGimbalRotateBySpeed() {
        gimbalMoveSubscription = Observable.interval(50, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // A 16 px drag gives a speed of 1, so dx 48 and dy -32 send yaw 3 and pitch 2;
                // pitch is negated because screen y grows downward. While both values stay under 1
                // nothing is sent, which leaves a dead zone of about 16 px around the origin.
                float deltaYaw = moveDeltaX / VELOCITY_FACTOR;
                float deltaPitch = moveDeltaY / VELOCITY_FACTOR;
                if (Math.abs(deltaYaw) >= 1f || Math.abs(deltaPitch) >= 1f) {
                    rotateGimbalBySpeed(deltaYaw, -deltaPitch);
                }
            }
        });
    }

    private void transformArrow(float x, float y) {
        float arrowX = x - firstX;
        if (!canRotateGimbalYaw()) {
            arrowX = 0;
        }
        float arrowY = y - firstY;
        float distance = (float) Math.sqrt(arrowX * arrowX + arrowY * arrowY);
        // The 0.7 power shortens long drags, so 100 px becomes about 25. With a 40 px arrow that
        // clears the 24 px threshold and shows alpha 0.21 and scale 1.06, and a straight-down drag
        // gets rotation 90°. The distance < 1 check also keeps the division below away from zero.
        float trueDistance = (float) Math.pow(distance, 0.7);
        if (trueDistance < gimbalArrowW * 0.6f || distance < 1) {
            gimbalArrow.setVisibility(GONE);
        } else {
            gimbalArrow.setVisibility(VISIBLE);
            float scale = trueDistance / distance;
            arrowX = arrowX * scale;
            arrowY = arrowY * scale;
            gimbalArrow.setX(firstX + arrowX - gimbalArrowW / 2);
            gimbalArrow.setY(firstY + arrowY - gimbalArrowH / 2);
            float factor = Math.min(0.7f, trueDistance / gimbalArrowW / 3);
            gimbalArrow.setAlpha(factor);
            // arrowY / trueDistance is the sine of the direction after scaling; asin covers only
            // -90° to 90°, so leftward drags are mirrored into the other half.
            double angle = Math.asin(arrowY / trueDistance);
            if (arrowX < 0) {
                angle = Math.PI - angle;
            }
            gimbalArrow.setRotation((float) Math.toDegrees(angle));
            double ratio = Math.min(0.5, trueDistance / gimbalArrowW / 10.0);
            gimbalArrow.setScaleX((float) (1 + ratio));
            gimbalArrow.setScaleY((float) (1 + ratio));
        }
    }

    public void hide() {
        if (isVisible()) {
            gimbalPoint.setVisibility(GONE);
            gimbalMove.setVisibility(GONE);
            gimbalArrow.setVisibility(GONE);
        }
    }

    public void initView(Context context) {
        inflate(context, R.layout.gimbal_control_point, this);
        gimbalPoint = findViewById(R.id.gimbal_control_point);
        gimbalMove = findViewById(R.id.gimbal_control_move);
        gimbalArrow = findViewById(R.id.gimbal_control_arrow);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        gimbal = getGimbalInstance();
        builder = new Rotation.Builder().mode(RotationMode.SPEED);
    }

    public boolean isVisible() {
        return gimbalPoint.getVisibility() == VISIBLE;
    }

    public void onMove(float x, float y) {
        if (canRotateGimbalYaw()) {
            gimbalMove.setX(x - gimbalMove.getWidth() / 2f);
        }
        gimbalMove.setY(y - gimbalMove.getHeight() / 2f);
        transformArrow(x, y);
        // One interval is started per drag; its first tick comes after 50 ms, by which time the
        // offsets below are set.
        if (gimbalMoveSubscription == null) {
            toggleGimbalRotateBySpeed();
        }
        // Yaw capability is checked again on every move, so a lock that takes effect mid-drag
        // stops yaw from the next tick.
        moveDeltaX = canRotateGimbalYaw() ? x - firstX : 0;
        moveDeltaY = y - firstY;
    }

    public void onMoveEnd() {
        // Nulling the subscription lets the next onMove start a new interval.
        if (gimbalMoveSubscription != null && !gimbalMoveSubscription.isUnsubscribed()) {
            gimbalMoveSubscription.unsubscribe();
            gimbalMoveSubscription = null;
        }
        moveDeltaX = 0;
        moveDeltaY = 0;
    }

    public void show(float x, float y) {
        gimbalPoint.setX(x - gimbalPoint.getWidth() / 2f);
        gimbalPoint.setY(y - gimbalPoint.getHeight() / 2f);
        gimbalMove.setX(x - gimbalMove.getWidth() / 2f);
        gimbalMove.setY(y - gimbalMove.getHeight() / 2f);
        gimbalPoint.setVisibility(VISIBLE);
        gimbalMove.setVisibility(VISIBLE);
        firstX = x;
        firstY = y;
        // The arrow size is read on the first show where it is non-zero and then cached;
        // transformArrow's thresholds depend on it.
        if (gimbalArrowW == 0) {
            gimbalArrowW = gimbalArrow.getWidth();
            gimbalArrowH = gimbalArrow.getHeight();
        }
        vibrator.vibrate(100);
    }
}
