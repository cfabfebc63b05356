package dji.ux.base;

import android.content.Context;
import android.util.AttributeSet;

import dji.keysdk.DJIKey;
import rx.subscriptions.CompositeSubscription;

/**
 * A widget driven by bus events rather than keys. Its subscriptions are kept in
 * {@link #subscription}; they are made once, so they stay while it is out of the window.
 */
public abstract class WidgetBase extends FrameLayoutWidget {

    protected CompositeSubscription subscription;

    public WidgetBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // Set here, not in an initialiser: the constructor of the base calls initView first.
        subscription = new CompositeSubscription();
        super.initView(context, attrs, defStyle);
    }

    /**
     * It follows no keys, because its values come from the subscriptions, so the key handling of
     * the base does nothing for it.
     */
    @Override
    public void initKey() {
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
    }
}
