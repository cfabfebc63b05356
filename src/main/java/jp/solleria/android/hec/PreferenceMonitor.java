/*
 * Watches a SharedPreferences and runs a callback once after changes stop. Each matching change
 * cancels any pending run and schedules a new one a second later on the monitor's looper, so a
 * burst of changes collapses into one call. close unregisters the listener and drops any pending
 * run.
 */
package jp.solleria.android.hec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 設定項目の変更を監視し、一定時間の静寂後に一回のみ指定された処理を実行する。
 */
public class PreferenceMonitor implements Closeable {

    /**
     * Quiet period before onChange runs. Example: changes at 0 s, 0.5 s and 1.2 s give one run at
     * 2.2 s.
     */
    private static final long ON_CHANGE_DELAY = TimeUnit.SECONDS.toMillis( 1 );

    /**
     * Kept in one field so the same object is passed to register and unregister; a newly made
     * method reference would not match.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = this::onSharedPreferenceChange;

    private final SharedPreferences preferences;
    private final Set<String> keys;
    private final Handler handler;
    private final Runnable onChange;

    /**
     * 静的ファクトリメソッド利用を推奨する一意的コンストラクタ。
     *
     * @param preferences 対象の設定項目群
     * @param keys 対象の鍵 (null の場合は全部対象となる)
     * @param onChange 変更時の処理
     * @param looper 処理実行用スレッドの持つループ
     */
    public PreferenceMonitor( @NonNull final SharedPreferences preferences, @Nullable final Set<String> keys, @NonNull final Runnable onChange, @NonNull final Looper looper ) {
        this.preferences = preferences;
        this.keys = keys;
        this.onChange = onChange;
        // onChange always runs on this looper's thread, whichever thread changed the preference.
        this.handler = new Handler( looper );
        this.preferences.registerOnSharedPreferenceChangeListener( this.listener );
    }

    /**
     * @param preferences 対象の設定項目群
     * @param keys 対象の鍵
     * @param onChange 変更時の処理
     */
    public static PreferenceMonitor newInstance( @NonNull final SharedPreferences preferences, @Nullable final Set<String> keys, @NonNull final Runnable onChange ) {
        {
            final Looper looper = Looper.myLooper();
            // Falls back to the main looper on a thread that has no looper.
            return new PreferenceMonitor( preferences, keys, onChange, looper == null ? Looper.getMainLooper() : looper );
        }
    }


    /**
     * @param context コンテキスト
     * @param keys 対象の鍵
     * @param onChange 変更時の処理
     * @see #newInstance(SharedPreferences, Set, Runnable)
     */
    public static PreferenceMonitor newInstance( @NonNull final Context context, @Nullable final Set<String> keys, @NonNull final Runnable onChange ) {
        return newInstance( PreferenceManager.getDefaultSharedPreferences( context ), keys, onChange );
    }

    @Override
    public void close() {
        this.preferences.unregisterOnSharedPreferenceChangeListener( this.listener );
        // A null token removes every pending callback and message on this handler, including a
        // scheduled onChange.
        this.handler.removeCallbacksAndMessages( null );
    }


    private void onSharedPreferenceChange( final SharedPreferences sharedPreferences, final String key ) {
        // A null key set means every key counts.
        if ( this.keys != null && !this.keys.contains( key ) ) {
            return;
        }
        this.handler.removeCallbacks( this.onChange );
        this.handler.postDelayed( this.onChange, ON_CHANGE_DELAY );
    }
}
