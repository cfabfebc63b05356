// Stand-in for the drone SDK: keeps each key's value, as the device would report it, and tells
// the key's listeners when it changes. Whoever drives a run sets values through setValue.
package dji.keysdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;
import dji.keysdk.callback.SetCallback;

/**
 * キーごとの値の保持と通知。コールバックは呼び出したスレッドで返す。
 */
public final class KeyManager {

    private static final KeyManager INSTANCE = new KeyManager();

    private final Map<DJIKey, Object> values = new ConcurrentHashMap<>();
    private final Map<DJIKey, List<KeyListener>> listeners = new ConcurrentHashMap<>();
    private final Map<DJIKey, DJIError> refusals = new ConcurrentHashMap<>();

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers the stored value, or a failure when the key has none.
     */
    public void getValue(DJIKey key, GetCallback callback) {
        final Object value = this.values.get(key);
        if (value == null) {
            callback.onFailure(new DJIError("No value for " + key));
        } else {
            callback.onSuccess(value);
        }
    }

    /**
     * Stores the value, answers the callback, then tells the key's listeners.
     */
    public void setValue(DJIKey key, Object value, SetCallback callback) {
        final DJIError refusal = this.refusals.get(key);
        if (refusal != null) {
            if (callback != null) {
                callback.onFailure(refusal);
            }
            return;
        }
        final Object oldValue = this.values.put(key, value);
        if (callback != null) {
            callback.onSuccess();
        }
        final List<KeyListener> keyListeners = this.listeners.get(key);
        if (keyListeners != null) {
            for (KeyListener listener : keyListeners) {
                listener.onValueChange(oldValue, value);
            }
        }
    }

    /**
     * Answers the callback, then tells the key's listeners that the action ran (with its
     * arguments as the new value).
     */
    public void performAction(DJIKey key, ActionCallback callback, Object... args) {
        final DJIError refusal = this.refusals.get(key);
        if (refusal != null) {
            if (callback != null) {
                callback.onFailure(refusal);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
        final List<KeyListener> keyListeners = this.listeners.get(key);
        if (keyListeners != null) {
            for (KeyListener listener : keyListeners) {
                listener.onValueChange(null, args);
            }
        }
    }

    /**
     * From now on the device refuses sets and actions of the key with the error, as a busy or
     * absent component would; a null error accepts them again.
     */
    public void refuse(DJIKey key, DJIError error) {
        if (error == null) {
            this.refusals.remove(key);
        } else {
            this.refusals.put(key, error);
        }
    }

    public void addListener(DJIKey key, KeyListener listener) {
        this.listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Removes the listener from every key it listens on.
     */
    public void removeListener(KeyListener listener) {
        for (List<KeyListener> keyListeners : this.listeners.values()) {
            keyListeners.remove(listener);
        }
    }
}
