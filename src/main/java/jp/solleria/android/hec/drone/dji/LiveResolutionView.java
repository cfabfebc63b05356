/*
 * Shows whether HD live view is on as a "1080p" or "720p" label, and opens a resolution selection
 * dialog when tapped. While attached to a window it reads and then watches two DJI keys. The
 * HD-live-enabled flag updates lastValue and the label. A change of camera resolution and frame
 * rate only schedules a fresh read of that flag one second later. The label text is set through
 * post, so callbacks that arrive on other threads reach the UI thread.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.error.DJIError;
import dji.keysdk.DJIKey;

import java.util.Arrays;
import java.util.List;

import jp.solleria.android.logger.simple.Log;

/**
 * HD ライブ状態表示
 */
public class LiveResolutionView extends LinearLayout {

    private static final String TAG = LiveResolutionView.class.getName();

    /**
     * Milliseconds to wait after a resolution or frame rate report before reading the HD live flag
     * again.
     */
    private static final long DELAY = 1000L;
    private TextView label;

    /**
     * Key and listener pairs built in onAttachedToWindow; onDetachedFromWindow removes each
     * listener held here.
     */
    private List<Pair<DJIKey, ValueListener>> listeners;

    /**
     * Last known HD live state, written by DJI callbacks and read in show. It starts false, so a
     * first reported true also raises the changed toast.
     */
    private volatile boolean lastValue;


    /**
     * [JAVA] コンストラクトメソッド
     *
     * @param context コンテキスト
     */
    public LiveResolutionView(Context context) {
        super(context);
        init(context);
    }

    /**
     * [JAVA] コンストラクトメソッド
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public LiveResolutionView(Context context, @Nullable AttributeSet attrs) {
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
    public LiveResolutionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(@NonNull final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_resolution, this, true);
        this.label = findViewById(R.id.label);

        setOnClickListener((v) -> {
            FlightActivityParts.showDialog(context, SelectLiveResolutionDialog.newInstance());
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.listeners = makeListeners();
        // Each key is read once for its current value and then watched for later changes, both
        // through the same listener.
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
                        DjiKeys.HD_LIVE_VIEW_ENABLED,
                        ValueListener.make(Boolean.class, this::onGetHdLiveViewEnabled, this::onGetHdLiveViewEnabledError)
                ),
                new Pair<>(
                        DjiKeys.RESOLUTION_FRAME_RATE,
                        ValueListener.make(ResolutionAndFrameRate.class, "Getting camera resolution and frame rate", this::onGetResolutionFrameRate)
                )
        );
    }

    private void onGetHdLiveViewEnabled(boolean enabled) {
        // The toast appears only when the state differs from the previous one: false then true
        // shows it, true then true does not.
        if (enabled != lastValue) {
            FlightActivityParts.showToast(getContext(), R.string.message_live_resolution_changed);
        }
        this.lastValue = enabled;
        Log.v(TAG, "HD live became " + (enabled ? "enabled" : "disabled"));
        show();
    }

    private void onGetHdLiveViewEnabledError(DJIError error) {
        Log.e(TAG, "Getting whether HD live is enabled failed: " + error);
        // A failed read is handled as HD live being disabled, so the label falls back to 720p.
        onGetHdLiveViewEnabled(false);
    }

    private void onGetResolutionFrameRate(@NonNull ResolutionAndFrameRate value) {
        // The reported resolution value is ignored. Instead the HD flag is read again after DELAY,
        // with a new listener that goes through the same success and error handlers.
        postDelayed(() -> DjiWrappers.getValue(DjiKeys.HD_LIVE_VIEW_ENABLED, ValueListener.make(Boolean.class, this::onGetHdLiveViewEnabled, this::onGetHdLiveViewEnabledError)), DELAY);
    }

    private void show() {
        // The text is fixed before posting, so the posted runnable shows the state at call time
        // rather than a later lastValue.
        final String content = this.lastValue ? "1080p" : "720p";
        post(() -> {
            LiveResolutionView.this.label.setText(content);
        });
    }
}
