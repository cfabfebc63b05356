package dji.ux.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import dji.ux.R;

/**
 * An on/off switch: a knob on the left (off) or right (on) of a track. A click flips it; every
 * change, from a click or from {@link #setChecked}, is told to the listener.
 */
public class SwitchButton extends FrameLayout implements View.OnClickListener {

    private final View knob;
    private final View track;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.switch_button, this);
        // The knob's side comes from its gravity, not from its id.
        knob = findViewById(R.id.imageview_left);
        track = findViewById(R.id.layout_track);
        setOnClickListener(this);
        // checked starts false, so the knob starts on the left.
        showState();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state again does nothing and tells no one.
        if (this.checked != checked) {
            this.checked = checked;
            showState();
            if (listener != null) {
                listener.onCheckedChanged(checked);
            }
        }
    }

    public void setOnCheckedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    private void showState() {
        track.setSelected(checked);
        LayoutParams params = (LayoutParams) knob.getLayoutParams();
        // START and END follow the layout direction, so in right-to-left layouts "on" puts the
        // knob on the left. The cast needs the knob to be a direct child of a FrameLayout.
        params.gravity = (checked ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        knob.setLayoutParams(params);
    }

    /**
     * Told when the switch turns on or off.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
