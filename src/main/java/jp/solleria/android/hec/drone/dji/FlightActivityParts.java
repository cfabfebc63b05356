package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 飛行画面の部品から画面の機能を使う
 */
final class FlightActivityParts {

    private FlightActivityParts() {
    }

    /**
     * ダイアログを表示する。
     *
     * @param context 部品のコンテキスト
     * @param dialog  ダイアログ
     */
    static void showDialog(@NonNull Context context, @NonNull DialogFragment dialog) {
        // All three entry points go through the activity lookup, so they share its precondition.
        getActivity(context).showDialog(dialog);
    }

    /**
     * トーストを表示する。画面のメッセージ一覧にも残る。
     *
     * @param context 部品のコンテキスト
     * @param message メッセージ
     */
    static void showToast(@NonNull Context context, @NonNull String message) {
        getActivity(context).showToast(message);
    }

    /**
     * トーストを表示する。画面のメッセージ一覧にも残る。
     *
     * @param context   部品のコンテキスト
     * @param messageId メッセージのリソース ID
     */
    static void showToast(@NonNull Context context, int messageId) {
        getActivity(context).showToast(messageId);
    }

    /**
     * 部品を持つ画面を返す。
     *
     * @param context 部品のコンテキスト
     * @return 画面
     */
    @NonNull
    private static BaseActivity getActivity(@NonNull Context context) {
        // A view's context may wrap the activity (a theme wrapper, for example), so the wrappers
        // are peeled off until the activity is reached.
        Context c = context;
        // A BaseActivity must lie under the wrappers. A context that is neither a BaseActivity nor
        // a ContextWrapper fails the cast with ClassCastException.
        while (!(c instanceof BaseActivity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (BaseActivity) c;
    }
}
