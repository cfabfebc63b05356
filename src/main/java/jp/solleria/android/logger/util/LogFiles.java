/*
 * Picks a path for a new log file, preferring the app's external files folder and falling back to
 * internal storage when that is unavailable.
 */
package jp.solleria.android.logger.util;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ログファイル関連
 *
 */
public final class LogFiles {

    private LogFiles() {
    }

    /**
     * 新しいログファイルを決める。
     * 外部ストレージのアプリ用フォルダに、パッケージ名と作成日時の名前で置く。
     *
     * @param context     コンテキスト
     * @param packageName パッケージ名
     * @param suffix      拡張子
     * @return ログファイル
     * @throws IOException フォルダが使えない場合
     */
    @NonNull
    public static File getLogFile(@NonNull Context context, @NonNull String packageName, @NonNull String suffix) throws IOException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // 外部ストレージが無いので内部に置く
            dir = context.getFilesDir();
        }
        // Fails only when the folder is missing and cannot be made; an existing folder skips
        // mkdirs.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        // The name is packageName-date.suffix with the time down to milliseconds, so two files get
        // different names unless they are made in the same millisecond. The file itself is not
        // created here.
        final String date = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        return new File(dir, packageName + "-" + date + "." + suffix);
    }

}
