package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import dji.common.gimbal.Attitude;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;

import java.util.Locale;

/**
 * ジンバルの角度表示
 */
public class GimbalAngleView extends TextView {

    /**
     * 水平 [度]
     */
    private static final float LEVEL_PITCH = 0f;
    /**
     * 真下 [度]
     */
    private static final float DOWN_PITCH = -90f;

    /**
     * Created on attach and removed on detach. The same instance must be used for both.
     */
    private ValueListener listener;

    /**
     * Written from SDK callbacks and read by gimbalUpDown on any thread, so it is volatile.
     */
    private volatile float lastPitch;

    public GimbalAngleView(Context context) {
        super(context);
    }

    public GimbalAngleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GimbalAngleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The current value is read once, then changes are monitored until detach.
        this.listener = ValueListener.make(Attitude.class, "Getting gimbal attitude", this::onGetAttitude);
        DjiWrappers.getValue(DjiKeys.ATTITUDE_IN_DEGREES, this.listener);
        DjiWrappers.addListener(DjiKeys.ATTITUDE_IN_DEGREES, this.listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        DjiWrappers.removeListener(this.listener);
        super.onDetachedFromWindow();
    }

    private void onGetAttitude(@NonNull Attitude attitude) {
        this.lastPitch = attitude.getPitch();
        // Math.round on a float gives the int that %d needs, so -12.5 becomes -12. Locale.US keeps
        // the digits ASCII.
        final String text = String.format(Locale.US, "%d°", Math.round(attitude.getPitch()));
        // The callback may arrive off the UI thread, so the text is set through post.
        post(() -> setText(text));
    }

    /**
     * ジンバルを水平と真下の間で切り替える。どのスレッドからも呼べる。
     */
    void gimbalUpDown() {
        // Nearer to level turns straight down, nearer to straight down turns back to level.
        final float pitch = this.lastPitch > (LEVEL_PITCH + DOWN_PITCH) / 2 ? DOWN_PITCH : LEVEL_PITCH;
        // The midpoint is -45. A pitch of -10 turns to -90, while -60 or exactly -45 turns to 0.
        // Before any attitude arrives lastPitch is 0, so the first call turns the gimbal down.
        DjiWrappers.performAction(DjiKeys.ROTATE, OperationCallback.make("Rotating gimbal to " + pitch), new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(pitch).build());
    }
}
