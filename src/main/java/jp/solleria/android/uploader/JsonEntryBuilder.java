/*
 * Builds an entry whose body is the UTF-8 text of a JSON object made from a string-keyed map, with
 * a JSON content type that names UTF-8 to match.
 */
package jp.solleria.android.uploader;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON を本文とする送信を作る。
 */
public class JsonEntryBuilder extends EntryBuilder<JsonEntryBuilder> {

    /**
     * Starts empty, so building without setData() sends an empty JSON object.
     */
    private Map<String, Object> data = new HashMap<>();

    /**
     * @param data JSON オブジェクトにする値
     * @return {@code this}
     */
    public JsonEntryBuilder setData(@NonNull Map<String, Object> data) {
        // The map is kept by reference, so changes made to it before build() show up in the body.
        this.data = data;
        return this;
    }

    @NonNull
    @Override
    String getContentType() {
        return "application/json; charset=utf-8";
    }

    @NonNull
    @Override
    byte[] getBody() {
        return new JSONObject(this.data).toString().getBytes(StandardCharsets.UTF_8);
    }

}
