package dji.ux.base;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.model.base.BaseWidgetAppearances;

/**
 * A key-following widget whose views come from the layout of its main appearance.
 */
public abstract class FrameLayoutWidget extends SimpleFrameLayoutWidget {

    public FrameLayoutWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reached from the constructor through initView, so the table must not depend on subclass
     * fields. The table shown keeps its entries in static fields.
     */
    protected abstract BaseWidgetAppearances getWidgetAppearances();

    /**
     * Inflates the main appearance's layout into the widget.
     */
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, getWidgetAppearances().getMainAppearance().getResId(), this);
    }
}
