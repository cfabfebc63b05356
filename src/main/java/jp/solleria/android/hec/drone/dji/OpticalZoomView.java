/*
 * Spinner of optical zoom focal lengths, shown only when the camera reports optical zoom support.
 * On attach it reads and then watches three DJI keys. Support toggles visibility, the zoom
 * specification rebuilds the choice list from minimum to maximum in the reported step, and the
 * current focal length selects the matching entry. Picking an entry asks
 * DroneOperations.opticalZoom for that length, and a failure is reported with a log and a toast.
 * Spinner and visibility changes run through post, and the selection listener is detached around
 * code-driven changes so that only user choices send a zoom command.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solleria.android.hec.Selections;
import jp.solleria.android.logger.simple.Log;

/**
 * 光学ズーム変更スピナ
 */
public class OpticalZoomView extends LinearLayout {

    private static final String TAG = OpticalZoomView.class.getName();

    private Spinner lengthSpinner;

    private List<Pair<DJIKey, ValueListener>> listeners;

    /**
     * Choices rebuilt by setLengthRange. Each raw value is a focal length labelled through
     * R.string.x_milli_meter as that value divided by ten, so 240 gives 24.0.
     */
    private List<Selections.Wrapper<Integer>> lengths;
    /**
     * Latest reported focal length, written by DJI callbacks and read later in the runnable that
     * showLength posts.
     */
    private volatile int lastLength;

    /**
     * [JAVA] コンストラクトメソッド
     *
     * @param context コンテキスト
     */
    public OpticalZoomView(Context context) {
        super(context);
        init(context);
    }

    /**
     * [JAVA] コンストラクトメソッド
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public OpticalZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * [JAVA] コンストラクトメソッド
     *
     * @param context  コンテキスト
     * @param attrs    属性
     * @param defStyle 定義スタイル
     */
    public OpticalZoomView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(@NonNull final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_optical_zoom, this, true);
        this.lengthSpinner = findViewById(R.id.factor);

        // A one-entry placeholder range holding 0 gives the spinner and lengths content until the
        // real specification arrives.
        setLengthRange(0, 0, 1);
        // Hidden until optical zoom support is reported as true.
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.listeners = makeListeners();
        // Each key is read once and then watched, with the same listener handling both.
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
            DjiWrappers.addListener(listener.first, listener.second);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.removeListener(listener.second);
        }
        super.onDetachedFromWindow();
    }

    @NonNull
    List<Pair<DJIKey, ValueListener>> makeListeners() {
        return Arrays.asList(
                new Pair<>(
                        DjiKeys.IS_OPTICAL_ZOOM_SUPPORTED,
                        ValueListener.make(Boolean.class, "Getting whether optical zoom is supported", this::onGetIsOpticalZoomSupported)
                ),
                new Pair<>(
                        DjiKeys.OPTICAL_ZOOM_SPEC,
                        ValueListener.make(SettingsDefinitions.OpticalZoomSpec.class, "Getting optical zoom specification", this::onGetOpticalZoomSpec)
                ),
                new Pair<>(
                        DjiKeys.OPTICAL_ZOOM_FOCAL_LENGTH,
                        ValueListener.make(Integer.class, "Getting optical zoom focal length", this::onGetOpticalZoomFocalLength)
                )
        );
    }

    private void onGetIsOpticalZoomSupported(boolean value) {
        post(() -> {
            if (value) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        });
    }

    private void onGetOpticalZoomSpec(@NonNull SettingsDefinitions.OpticalZoomSpec spec) {
        setLengthRange(spec.getMinFocalLength(), spec.getMaxFocalLength(), spec.getFocalLengthStep());
    }

    private void onGetOpticalZoomFocalLength(int value) {
        this.lastLength = value;
        showLength();
    }

    private void setLengthRange(int min, int max, int step) {
        post(() -> {
            OpticalZoomView.this.lengths = new ArrayList<>();
            // Entries run from min up to max inclusive in steps of step. For example, min 240, max
            // 480 and step 10 give 25 entries; if max is not hit exactly, the last entry is the
            // largest value below it.
            for (int i = min; i <= max; i += step) {
                OpticalZoomView.this.lengths.add(new Selections.Wrapper<>(i, getContext().getString(R.string.x_milli_meter, i / 10.0)));
            }

            // The listener is removed while the adapter and selection change, so these updates do
            // not send a zoom command.
            OpticalZoomView.this.lengthSpinner.setOnItemSelectedListener(null);
            OpticalZoomView.this.lengthSpinner.setAdapter(Selections.makeSpinnerAdapter(getContext(), OpticalZoomView.this.lengths));
            // The selection resets to the first entry until a focal length report arrives; false
            // skips the animation.
            OpticalZoomView.this.lengthSpinner.setSelection(0, false);
            OpticalZoomView.this.lengthSpinner.setOnItemSelectedListener(onFactorSelected);
        });
    }

    private void showLength() {
        post(() -> {
            OpticalZoomView.this.lengthSpinner.setOnItemSelectedListener(null);
            // A length missing from the list falls back to position 0, the smallest entry.
            OpticalZoomView.this.lengthSpinner.setSelection(Selections.positionOfRawValue(OpticalZoomView.this.lastLength, OpticalZoomView.this.lengths, 0), false);
            OpticalZoomView.this.lengthSpinner.setOnItemSelectedListener(onFactorSelected);
        });
    }

    /**
     * Assigned during field initialization, before any constructor body runs, so it already exists
     * when posted runnables attach it. It reads lengths at selection time and so uses the list
     * current then.
     */
    private final AdapterView.OnItemSelectedListener onFactorSelected = SelectionUtils.makeOnItemSelectedListener((position) -> {
        final int length = lengths.get(position).getValue();
        // Only failure is handled here: the lambda gets the error, logs the attempted length and
        // shows the error in a toast.
        DroneOperations.opticalZoom(length, (error) -> {
            Log.e(TAG, "Optical zoom to " + getContext().getString(R.string.x_milli_meter, length / 10.0) + " failed: " + error);
            FlightActivityParts.showToast(getContext(), getContext().getString(R.string.error_changing_optical_zoom_length_failure, error));
        });
    });
}
