// Stand-in for the drone SDK: told when a key's value changes.
package dji.keysdk.callback;

/**
 * 値の変化。
 */
public interface KeyListener {
    void onValueChange(Object oldValue, Object newValue);
}
