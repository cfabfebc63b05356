package dji.ux.base;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;

/**
 * Base of the widgets that follow SDK keys. The constructor calls {@link #initView} and then
 * {@link #initKey}, where the widget registers its keys with {@link #addDependentKey}. While the
 * widget is attached, every value of a registered key (its current one first) is handed to
 * {@link #transformValue} and then {@link #updateWidget} on the UI thread, with the key instance
 * that was registered.
 */
public abstract class SimpleFrameLayoutWidget extends FrameLayout {

    protected Context context;
    private final List<DJIKey> dependentKeys = new ArrayList<>();
    private final List<KeyListener> keyListeners = new ArrayList<>();

    /**
     * initView runs before initKey, and both run before any subclass field initialiser, so neither
     * may depend on one.
     */
    public SimpleFrameLayoutWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs, defStyleAttr);
        initKey();
    }

    public abstract void initView(Context context, AttributeSet attrs, int defStyleAttr);

    public abstract void initKey();

    public abstract void transformValue(Object value, DJIKey key);

    public void updateWidget(DJIKey key) {
    }

    /**
     * Whether the widget's use is tracked; none is by default.
     */
    public boolean shouldTrack() {
        return false;
    }

    /**
     * Keys are followed from the next attach on. A key added while attached is not followed until
     * the widget is attached again, and a key added twice is followed twice.
     */
    protected void addDependentKey(DJIKey key) {
        dependentKeys.add(key);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor no key is followed, so widgets show only their inflated views.
        if (isInEditMode()) return;
        for (final DJIKey key : dependentKeys) {
            KeyListener listener = new KeyListener() {
                @Override
                public void onValueChange(Object oldValue, Object newValue) {
                    onKeyValue(key, newValue);
                }
            };
            keyListeners.add(listener);
            // The listener is added before the read so that a change between the two is not
            // missed. The same value may then arrive twice.
            KeyManager.getInstance().addListener(key, listener);
            KeyManager.getInstance().getValue(key, new GetCallback() {
                @Override
                public void onSuccess(Object value) {
                    onKeyValue(key, value);
                }

                @Override
                public void onFailure(DJIError error) {
                    // No value yet: the listener brings the first one.
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listeners of the last attach. Clearing the list keeps a later attach from
        // removing them again and stops the list from growing.
        for (KeyListener listener : keyListeners) {
            KeyManager.getInstance().removeListener(listener);
        }
        keyListeners.clear();
        super.onDetachedFromWindow();
    }

    private void onKeyValue(final DJIKey key, final Object value) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                transformValue(value, key);
                updateWidget(key);
            }
        };
        // Off the main thread the update is posted, so transformValue and updateWidget always run
        // on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            post(update);
        }
    }
}
