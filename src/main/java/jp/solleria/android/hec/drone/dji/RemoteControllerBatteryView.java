/*
 * Button that shows the remote controller's battery level as a number and an icon. Tapping it
 * opens PilotBatteryDialog. While the view is attached to a window it holds listeners on DJI keys:
 * each listener reads the current value once and then gets updates, and all of them are removed on
 * detach. Each reading goes through showPilotBattery, which picks the text and the icon and then
 * applies them on the view's message queue.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.common.remotecontroller.ChargeRemaining;
import dji.keysdk.DJIKey;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.solleria.android.logger.simple.Log;

/**
 * 送信機の電池の状態を表示するボタン
 */
public class RemoteControllerBatteryView extends LinearLayout {

    public RemoteControllerBatteryView(final Context context) {
        super(context);
        init(context);
    }

    public RemoteControllerBatteryView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteControllerBatteryView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_remote_controller_battery, this, true);
        this.image = this.findViewById(R.id.image);
        this.label = this.findViewById(R.id.label);
        // The context passed to the constructor is captured here and used later to show the
        // battery dialog.
        setOnClickListener(v -> FlightActivityParts.showDialog(context, PilotBatteryDialog.newInstance()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener list is built on every attach, so the detach that follows removes the
        // same listener objects that were added.
        this.listeners = makeListeners();
        for (final Pair<DJIKey, ValueListener> listener : this.listeners) {
            // The current value is read first, so the view fills in at once without waiting for
            // the first change, and then the listener is kept for updates.
            DjiWrappers.getValue(listener.first, listener.second);
            DjiWrappers.addListener(listener.first, listener.second);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This uses the list stored by onAttachedToWindow, so it depends on attach having run
        // before detach.
        for (final Pair<DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.removeListener(listener.second);
        }
        super.onDetachedFromWindow();
    }

    @NonNull
    List<Pair<DJIKey, ValueListener>> makeListeners() {
        return Collections.singletonList(new Pair<>(DjiKeys.CHARGE_REMAINING,
                ValueListener
                        .make(ChargeRemaining.class, "Getting remote controller battery remaining", this::onGetChargeRemaining)));
    }

    private void onGetChargeRemaining(@NonNull final ChargeRemaining chargeRemaining) {
        showPilotBattery(chargeRemaining);
    }

    /**
     * 電池の残量を表示する
     *
     * @param chargeRemaining 残量
     */
    void showPilotBattery(@Nullable final ChargeRemaining chargeRemaining) {
        final String text;
        int image = R.drawable.battery;

        if (chargeRemaining == null) {
            text = getContext().getString(R.string.text_dummy);
        } else if (!(chargeRemaining.getRemainingChargeInPercent() >= 0 && 100 >= chargeRemaining.getRemainingChargeInPercent())) {
            Log.w(TAG, "Invalid pilot battery " + chargeRemaining);
            text = getContext().getString(R.string.text_dummy);
        } else {
            final int percent = chargeRemaining.getRemainingChargeInPercent();
            text = String.format(Locale.US, "%d", percent);
            // The bands are checked from the lowest up, and each upper bound is included. For
            // example, 20 gives battery_1, 45 gives battery_3_yellow, 60 gives battery_3 and 81
            // gives battery_5.
            if (percent <= 20) {
                image = R.drawable.battery_1;
            } else if (percent <= 40) {
                image = R.drawable.battery_2;
            } else if (percent <= 50) {
                image = R.drawable.battery_3_yellow;
            } else if (percent <= 60) {
                image = R.drawable.battery_3;
            } else if (percent <= 80) {
                image = R.drawable.battery_4;
            } else {
                image = R.drawable.battery_5;
            }
        }

        // The lambda below needs an effectively final variable, and image may have been changed in
        // the branches above.
        final int finalImage = image;
        // The widgets are changed on the view's message queue, because the value listener can call
        // this from a thread other than the UI thread.
        this.post(() -> {
            this.image.setImageResource(finalImage);
            this.label.setText(text);
        });
    }

    @SuppressWarnings("unused")
    private static final String TAG = RemoteControllerBatteryView.class.getName();

    private ImageView image;
    private TextView label;
    private List<Pair<DJIKey, ValueListener>> listeners;
}
