// Stand-in for the drone SDK: its video decoder, which renders nothing here.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * 映像を展開して面に描く。ここでは何も描かず、映像の大きさは描く面の大きさとする。
 */
public class DJICodecManager {

    private final int width;
    private final int height;

    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return this.width;
    }

    public int getVideoHeight() {
        return this.height;
    }

    public void cleanSurface() {
    }

    public void destroyCodec() {
    }
}
