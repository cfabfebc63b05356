/*
 * Reads a stream to its end into one byte array, copying 8 KiB chunks into a growing buffer; the
 * caller still owns and closes the stream.
 */
package jp.solleria.android.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    private static final int BUFFER_SIZE = 1024 * 8;

    private IoUtils() {}

    @NonNull
    public static byte[] readAll(@NonNull final InputStream in) throws IOException {
        final byte[] buff = new byte[BUFFER_SIZE];

        final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int read = 0;
        // The loop ends when read returns -1 at end of stream; an empty stream yields a
        // zero-length array.
        while ((read = in.read(buff)) > 0) {
            raw.write(buff, 0, read);
        }
        return raw.toByteArray();
    }

}
