/*
 * Enables or disables a view and every view below it. It sets each view and then recurses into
 * each child of every ViewGroup it meets, depth first.
 */
package jp.solleria.android.util.view;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * ビュー関連
 *
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * ビューとその子孫すべての有効・無効を設定する。
     *
     * @param view    ビュー
     * @param enabled 有効なら true
     */
    public static void setEnabledRecursively(@NonNull View view, boolean enabled) {
        // A view that isn't a ViewGroup is set and ends the recursion.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursively(group.getChildAt(i), enabled);
            }
        }
    }

}
