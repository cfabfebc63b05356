/*
 * A row that offers digital zoom factors from 1.0x to 2.0x in a spinner and sends the chosen one
 * to the drone through DroneOperations.digitalZoom, logging and showing a toast on failure. While
 * attached to a window it reads and subscribes to two DJI keys through DjiWrappers. The supported
 * flag shows or hides the row, and the current factor is rounded and reflected in the spinner.
 * Both callbacks post their work to the view's thread, and the view stays hidden until support is
 * reported true.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import dji.keysdk.DJIKey;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solleria.android.hec.Selections;
import jp.solleria.android.logger.simple.Log;

/**
 * デジタルズームを行うビュー
 */
public class DigitalZoomView extends LinearLayout {

    private static final String TAG = DigitalZoomView.class.getName();

    /**
     * キーと更新処理
     */
    private List<Pair<DJIKey, ValueListener>> listeners;

    /**
     * 倍率選択肢
     */
    private Spinner factorSpinner;

    /**
     * デジタルズームの倍率
     */
    private List<Selections.Wrapper<Float>> factors;

    /**
     * 倍率が変更されたときに呼ばれる。
     */
    private final AdapterView.OnItemSelectedListener onFactorSelected = SelectionUtils.makeOnItemSelectedListener(position -> {
        // The position indexes factors, the list the spinner's adapter was built from.
        final float factor = factors.get(position).getValue();
        DroneOperations.digitalZoom(
                factor,
                e -> {
                    Log.e(TAG, "Digital zoom to " + getContext().getString(R.string.times_x, factor) + " failed: " + e);
                    FlightActivityParts.showToast(
                            getContext(),
                            getContext().getString(R.string.error_changing_digital_zoom_factor_failure, e));
                });
    });

    /**
     * Each constructor ends in init, so the layout and spinner are ready whichever one the
     * inflater uses.
     */
    public DigitalZoomView(Context context) {
        super(context);
        init(context);
    }

    public DigitalZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DigitalZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 部品を準備する。
     *
     * @param context コンテキスト
     */
    private void init(@NonNull Context context) {
        // Inflates into this layout itself (attach true), so findViewById below searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_digital_zoom, this, true);

        factorSpinner = findViewById(R.id.factor);

        factors = new ArrayList<>();
        // An integer counter from 10 to 20 gives 11 entries, each computed as f / 10 (1.0, 1.1,
        // ... 2.0), rather than summing 0.1 step by step.
        for (int f = 10; f <= 20; f += 1) {
            final float factor = f / 10.0f;
            factors.add(new Selections.Wrapper<>(factor, getContext().getString(R.string.times_x, factor)));
        }
        factorSpinner.setAdapter(Selections.makeSpinnerAdapter(getContext(), factors));
        // Selects 1.0x without animation before the listener is attached.
        factorSpinner.setSelection(0, false);
        factorSpinner.setOnItemSelectedListener(onFactorSelected);

        // Stays hidden until IS_DIGITAL_ZOOM_SUPPORTED reports true.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are rebuilt on every attach; each key is read once with getValue and then
        // subscribed, so the current value arrives even if it never changes.
        listeners = makeListeners();
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
            DjiWrappers.addListener(listener.first, listener.second);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the same ValueListener objects that onAttachedToWindow registered.
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.removeListener(listener.second);
        }
        super.onDetachedFromWindow();
    }

    @NonNull
    List<Pair<DJIKey, ValueListener>> makeListeners() {
        return Arrays.asList(
                new Pair<>(DjiKeys.IS_DIGITAL_ZOOM_SUPPORTED,
                        ValueListener.make(Boolean.class, "Getting whether digital zoom is supported", this::onGetIsDigitalZoomSupported)),
                new Pair<>(DjiKeys.DIGITAL_ZOOM_FACTOR,
                        ValueListener.make(Float.class, "Getting digital zoom factor", this::onGetDigitalZoomFactor))
        );
    }

    /**
     * デジタルズームが使えるかどうかが得られたときに呼ばれる。
     *
     * @param supported true なら使える
     */
    private void onGetIsDigitalZoomSupported(boolean supported) {
        // Posted so the visibility change runs on the view's thread whatever thread delivered the
        // value.
        post(() -> {
            if (supported) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * デジタルズームの倍率が得られたときに呼ばれる。
     *
     * @param factor 得られた倍率
     */
    private void onGetDigitalZoomFactor(float factor) {
        post(() -> {
            // The listener is removed around the programmatic selection so that a factor read from
            // the drone is not sent back to it as a new zoom command.
            factorSpinner.setOnItemSelectedListener(null);
            // Rounding turns a value such as 1.2999999 into 1.3 so it matches a list entry; a
            // factor that matches none selects position 0, which is 1.0x.
            factorSpinner.setSelection(Selections.positionOfRawValue(round(factor), factors, 0), false);
            factorSpinner.setOnItemSelectedListener(onFactorSelected);
        });
    }

    /**
     * 有効桁数 2 に丸める。
     *
     * @param f 丸める数
     * @return f を有効桁数 2 で丸めたもの
     */
    private static float round(float f) {
        // BigDecimal takes the exact binary value of f, and MathContext(2) rounds half-up to two
        // significant digits; for example, 1.25 becomes 1.3.
        final MathContext context = new MathContext(2);
        return new BigDecimal(f).round(context).floatValue();
    }
}
