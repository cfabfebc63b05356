// Host stand-in for the device's video decoder (test scope, registered in robolectric.properties):
// Robolectric's codecs pass bytes through and give no output image. This gives each output buffer
// the platform's image of the output format's size in YUV 4:2:0; nothing is decoded here, so its
// planes are blank.
package jp.solleria.android.host;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * 出力画像を渡す MediaCodec の影。
 */
@Implements(MediaCodec.class)
public class ShadowImageMediaCodec extends ShadowMediaCodec {

    @Implementation
    protected Image getImage(final boolean input, final int index) {
        if (input) {
            return null;
        }
        final MediaFormat format = getOutputFormat();
        final int width = format.getInteger(MediaFormat.KEY_WIDTH);
        final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        final int chromaWidth = (width + 1) / 2;
        final int chromaSize = chromaWidth * ((height + 1) / 2);
        final ByteBuffer[] planes = {
                ByteBuffer.allocateDirect(width * height),
                ByteBuffer.allocateDirect(chromaSize),
                ByteBuffer.allocateDirect(chromaSize)};
        return new MediaCodec.MediaImage(planes, new int[]{width, chromaWidth, chromaWidth}, new int[]{1, 1, 1},
                width, height, ImageFormat.YUV_420_888, true, 0, 0, 0, null, 0);
    }
}
