/*
 * Builds an entry whose body is multipart/form-data. Parts are kept in the order they were added.
 * getBody() writes each part between delimiter lines made from one random boundary, and
 * getContentType() names that same boundary in the header. Each part goes out as a file whose file
 * name equals its field name.
 */
package jp.solleria.android.uploader;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data を本文とする送信を作る。
 */
public class MultipartEntryBuilder extends EntryBuilder<MultipartEntryBuilder> {

    private static final class Part {
        final String name;
        final String contentType;
        final byte[] data;

        Part(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * Made once per builder, so the header and the body of every entry built here name the same
     * delimiter.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final List<Part> parts = new ArrayList<>();

    /**
     * ファイルのパートを加える。
     *
     * @param name        名前。ファイル名にも使う
     * @param contentType 内容の MIME タイプ
     * @param data        内容
     * @return {@code this}
     */
    public MultipartEntryBuilder addData(@NonNull String name, @NonNull String contentType, @NonNull byte[] data) {
        // Adding the same name twice keeps both parts. The data array is held as given until
        // build() writes it.
        this.parts.add(new Part(name, contentType, data));
        return this;
    }

    /**
     * 加えたパートを捨てる。
     *
     * @return {@code this}
     */
    public MultipartEntryBuilder clearData() {
        // The boundary is kept, so entries built after clearing still use it.
        this.parts.clear();
        return this;
    }

    @NonNull
    @Override
    String getContentType() {
        return "multipart/form-data; boundary=" + this.boundary;
    }

    @NonNull
    @Override
    byte[] getBody() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // With no parts, the loop writes nothing and the body is only the closing delimiter
            // line.
            for (Part part : this.parts) {
                // For boundary b and a part named a.jpg, this writes "--b", then a
                // Content-Disposition line with name and filename both a.jpg, then the part's
                // content type and a blank line.
                out.write(("--" + this.boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + part.name + "\"\r\n"
                        + "Content-Type: " + part.contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(part.data);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The extra "--" after the boundary marks the end of the last part.
            out.write(("--" + this.boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

}
