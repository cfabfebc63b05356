/*
 * Shows a square marker over the camera view where the user taps, with a background chosen by the
 * focus or metering mode. clickEvent picks the final mode and position, addCrossHairBackground
 * sets the look, and one of two animator sets plays. The listener on both sets hides the
 * background 2.5 s after an animation ends and cancels that when a new one starts. lastX and lastY
 * carry the previous metering position from one tap to the next and are cleared when the
 * background goes.
 */
package dji.ux.internal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import dji.ux.R;
import dji.ux.widget.FocusExposureSwitchWidget.ControlMode;

public class CrossHair extends FrameLayout {
    private static final float SCALE_FACTOR = 1.15f;
    public static final float CENTER_METER_SCALE_X = 1.376f;
    private static final int CROSS_HAIR_SIZE = 60;
    private static final int WAIT_DURATION = 400;
    private static final int CENTER_WAIT_DURATION = 900;
    private static final int SCALE_DURATION = 100;
    private static final int REPEAT_TIME = 3;
    private static final int ALPHA_DURATION = 400;
    private static final int DELAY_CROSS_HAIR_GONE = 2500;
    private static final float RATIO_X_LEFT = 0.75f;
    private static final float RATIO_X_RIGHT = 1.25f;
    private static final float RATIO_Y_TOP = -0.25f;
    private static final float RATIO_Y_BOTTOM = 0.25f;
    private AnimatorSet scaleAnimatorSet;
    private AnimatorSet waitAnimatorSet;

    private ControlMode controlMode;

    /**
     * Translation of the last metering cross-hair, which is its top-left offset and not the tap
     * point; -1 marks that none is kept.
     */
    private float lastX = -1;
    private float lastY = -1;

    /**
     * Clearing the stored position means a later tap cannot land in the center-meter zone of a
     * cross-hair that is no longer shown.
     */
    private final Runnable removeBackground = new Runnable() {
        @Override
        public void run() {
            lastX = -1;
            lastY = -1;
            removeCrossHairBackground();
        }
    };

    public CrossHair(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int actualWidth = (int) (CROSS_HAIR_SIZE * density);
        int actualHeight = actualWidth;
        LayoutParams params = new LayoutParams(actualWidth, actualHeight);
        setLayoutParams(params);
        scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator appear = ObjectAnimator.ofFloat(this, "alpha", 1.0f).setDuration(50);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, SCALE_FACTOR).
                setDuration(SCALE_DURATION);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, SCALE_FACTOR).
                setDuration(SCALE_DURATION);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, SCALE_FACTOR).
                setDuration(SCALE_DURATION);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, SCALE_FACTOR).
                setDuration(SCALE_DURATION);
        scaleX2.setRepeatMode(ValueAnimator.REVERSE);
        scaleX2.setRepeatCount(REPEAT_TIME);
        scaleX2.setStartDelay(200);
        scaleY2.setRepeatMode(ValueAnimator.REVERSE);
        scaleY2.setRepeatCount(REPEAT_TIME);
        scaleY2.setStartDelay(200);

        // After a 400 ms delay the view fades in over 50 ms while scaling from 1 to 1.15. Once
        // that ends, the second pair waits 200 ms and pulses between 1 and 1.15, playing four
        // times because a repeat count of 3 adds three reversed runs.
        scaleAnimatorSet.play(scaleX1).with(appear).after(WAIT_DURATION).with(scaleY1).before(scaleX2).before(scaleY2);
        scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
        scaleAnimatorSet.addListener(new AnimListener());

        ObjectAnimator waitAnim = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.5f).
                setDuration(ALPHA_DURATION);
        waitAnim.setRepeatCount(REPEAT_TIME);
        waitAnim.setRepeatMode(ValueAnimator.REVERSE);
        waitAnimatorSet = new AnimatorSet();
        // This 900 ms animator changes nothing on screen; running the set only fires the shared
        // listener, so its end schedules the background removal.
        ValueAnimator fakeAnim = ValueAnimator.ofInt(0, 1).setDuration(CENTER_WAIT_DURATION);
        waitAnimatorSet.play(fakeAnim);
        waitAnimatorSet.addListener(new AnimListener());
    }

    /**
     * Returns the mode actually applied, which for metering can differ from the one passed in; the
     * focus modes return unchanged once the scale animation has started.
     */
    public ControlMode clickEvent(ControlMode mode, float x, float y, float containerWidth, float containerHeight) {
        float toX = x;
        float toY = y;

        switch (mode) {
            case SPOT_METER:
            case CENTER_METER:
                // An incoming CENTER_METER forgets the stored position and is handled as a spot
                // tap measured against no previous cross-hair.
                if (mode == ControlMode.CENTER_METER) {
                    this.lastX = -1;
                    this.lastY = -1;
                    mode = ControlMode.SPOT_METER;
                }
                // Tapping near the previous cross-hair switches to center metering
                float ratioX = (x - lastX) / getWidth();
                // Measured from the stored top-left: a 120 px view last placed at 440,240 and a
                // tap at 560,250 give ratioX 1.0 and ratioY about 0.08, inside the zone, which
                // lies right of centre near the top edge.
                float ratioY = (y - lastY) / getHeight();
                if (ratioX >= RATIO_X_LEFT && ratioX <= RATIO_X_RIGHT && ratioY >= RATIO_Y_TOP && ratioY <= RATIO_Y_BOTTOM) {
                    mode = ControlMode.CENTER_METER;
                    waitAnimatorSet.start();
                    setAlpha(1.0f);
                    toX = containerWidth / 2;
                    toY = containerHeight / 2;
                }
                break;
            case AUTO_FOCUS:
            case MANUAL_FOCUS:
            case AUTO_FOCUS_CONTINUE:
            default:
                addCrossHairBackground(mode);
                scaleAnimatorSet.start();
                setTranslationX(x - getWidth() / 2);
                setTranslationY(y - getHeight() / 2);
                return mode;
        }

        // Only the center-meter branch starts an animator here, so a plain spot tap schedules no
        // removal of its background in this method.
        addCrossHairBackground(mode);
        // getWidth() / 2 is integer division, so a 121 px view is shifted by 60. The translation
        // stored below is what the ratio test compares against.
        toX = toX - getWidth() / 2;
        toY = toY - getHeight() / 2;
        setTranslationX(toX);
        setTranslationY(toY);
        lastX = toX;
        lastY = toY;

        return mode;
    }

    /**
     * A CENTER_METER mode set from outside clears the background at once instead of waiting for
     * the delayed removal.
     */
    public void setControlMode(ControlMode mode) {
        this.controlMode = mode;
        if (mode == ControlMode.CENTER_METER) {
            removeCrossHairBackground();
        }
    }

    private void addCrossHairBackground(ControlMode mode) {
        float scale = 1.0f;
        switch (mode) {
            case CENTER_METER:
                setBackgroundResource(R.drawable.rectangle_866_copy);
                scale = CENTER_METER_SCALE_X;
                break;
            case MANUAL_FOCUS:
                setBackgroundResource(R.drawable.mf_area);
                break;
            case SPOT_METER:
            default:
                setBackgroundResource(R.drawable.oval_120);
                break;
            case AUTO_FOCUS:
            case AUTO_FOCUS_CONTINUE:
                setBackgroundResource(R.drawable.rectangle_310);
                break;
        }
        // Setting scaleX on every call returns it to 1 for each mode except center metering, which
        // stretches it to 1.376.
        setScaleX(scale);
    }

    private void removeCrossHairBackground() {
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }
    }

    /**
     * Each animator set has its own instance, and both instances drive the same pending
     * removeBackground task.
     */
    private class AnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // A new animation cancels the fade-out that an earlier one left pending.
            removeCallbacks(removeBackground);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Posted through the view, which holds it while the view is detached and runs it once
            // attached again; getHandler would be null then.
            postDelayed(removeBackground, DELAY_CROSS_HAIR_GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
