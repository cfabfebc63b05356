package jp.solleria.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時関連
 *
 */
public final class Dates {

    private Dates() {
    }

    /**
     * RFC 3339 形式の文字列にする。
     * 端末のタイムゾーンでの時刻に、その時差を付ける。
     *
     * @param date 日時
     * @return 例えば 2018-04-01T09:30:00.000+09:00
     */
    public static String getRfc3339(Date date) {
        // A formatter is made per call because SimpleDateFormat instances must not be shared
        // across threads. Locale.US keeps the digits ASCII.
        final String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date);
        // Z gives +0900; RFC 3339 needs the colon: +09:00.
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }

}
