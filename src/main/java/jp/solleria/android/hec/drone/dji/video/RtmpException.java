/*
 * Checked exception that carries only a message and is constructed within this package.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.support.annotation.NonNull;

/**
 * RTMP エラー
 */
@SuppressWarnings("WeakerAccess")
public final class RtmpException extends Exception {

    RtmpException(@NonNull String message) {
        super(message);
    }

}
