/*
 * Base for camera setting cells. initView, run from the SimpleFrameLayoutWidget constructor,
 * inflates the shared config layout, keeps the title and value views for subclasses, and puts the
 * subclass's getTitle() into the title.
 */
package dji.ux.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dji.ux.R;

/**
 * A camera setting cell: a title, from {@link #getTitle()}, above the setting's value.
 */
public abstract class BaseCameraConfigWidget extends SimpleFrameLayoutWidget {

    protected TextView titleText;
    protected TextView valueText;

    public BaseCameraConfigWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs during the base constructor, before the subclass's own fields are initialised, so it
     * should not depend on them.
     */
    protected abstract String getTitle();

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.widget_camera_config, this);
        titleText = findViewById(R.id.textview_config_title);
        valueText = findViewById(R.id.textview_config_value);
        titleText.setText(getTitle());
    }
}
