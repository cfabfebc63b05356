/*
 * Converts YUV_420_888 Image frames into an ARGB_8888 Bitmap through a RenderScript kernel,
 * reusing buffers between calls. The constructor creates the RenderScript context and the script
 * once. convert rebuilds the luma array, luma and RGBA allocations and the bitmap only when the
 * frame size changes. It rebuilds the chroma arrays and allocations only when the U plane's length
 * or strides change, and binds each new allocation to the script. Each call copies the three
 * planes into their allocations, runs the kernel into the RGBA allocation and copies the result
 * into the cached bitmap, which it returns.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

import jp.solleria.android.uploader.video.ScriptC_Yuv420ToRgb;

/**
 * 画像フォーマットの変換器
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class CachedImageConverter {

    private final RenderScript renderScript;
    private final ScriptC_Yuv420ToRgb yuv420ToRgb;

    private int width, height;
    private byte[] yBytes, uBytes, vBytes;
    // Luma is a two-dimensional width by height allocation, while U and V are flat one-dimensional
    // byte allocations whose layout the kernel resolves with rowStride and pixelStride.
    private Allocation yAllocation, uAllocation, vAllocation, rgbAllocation;
    private Bitmap bitmap;
    // These are the U plane's strides at the last chroma rebuild, and the same values are handed
    // to the kernel for both U and V.
    private int rowStride, pixelStride;

    CachedImageConverter(@NonNull Context context) {
        this.renderScript = RenderScript.create(context);
        this.yuv420ToRgb = new ScriptC_Yuv420ToRgb(this.renderScript);
    }

    /**
     * 画像を変換する。
     *
     * @param image 画像
     * @return ビットマップ
     */
    @NonNull
    Bitmap convert(@NonNull Image image) {

        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Not supported format " + image.getFormat());
        }

        // Width and height start at 0, so the first non-empty frame builds the luma buffers, the
        // RGBA allocation and the bitmap.
        if (this.width != image.getWidth() || this.height != image.getHeight()) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            // The Y copy holds exactly width*height bytes, packed; e.g. 1280x720 needs 921600
            // bytes. Rows of a luma plane with row padding are copied one by one below.
            this.yBytes = new byte[this.width * this.height];

            final Type yType = new Type.Builder(this.renderScript, Element.U8(this.renderScript))
                    .setX(this.width)
                    .setY(this.height)
                    .create();
            this.yAllocation = Allocation.createTyped(this.renderScript, yType);
            this.yuv420ToRgb.set_yAllocation(this.yAllocation);

            final Type rgbType = new Type.Builder(this.renderScript, Element.RGBA_8888(this.renderScript))
                    .setX(image.getWidth())
                    .setY(image.getHeight())
                    .create();
            // Only the kernel writes this allocation, and copyTo then moves its pixels into the
            // bitmap.
            this.rgbAllocation = Allocation.createTyped(this.renderScript, rgbType, Allocation.USAGE_SCRIPT);

            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        }

        final Image.Plane[] planes = image.getPlanes();

        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];

        final ByteBuffer y = yPlane.getBuffer();
        final ByteBuffer u = uPlane.getBuffer();
        final ByteBuffer v = vPlane.getBuffer();

        // Chroma arrays are sized from the bytes left in the U plane, so a change in plane padding
        // or interleaving triggers a rebuild. V gets an array of its own remaining length but
        // shares U's allocation type.
        if (this.uBytes == null || this.uBytes.length != u.remaining() || this.rowStride != uPlane.getRowStride() || this.pixelStride != uPlane.getPixelStride()) {
            this.uBytes = new byte[u.remaining()];
            this.vBytes = new byte[v.remaining()];

            final Type uvType = new Type.Builder(this.renderScript, Element.U8(this.renderScript))
                    .setX(this.uBytes.length)
                    .create();
            this.uAllocation = Allocation.createTyped(this.renderScript, uvType);
            this.vAllocation = Allocation.createTyped(this.renderScript, uvType);
            this.yuv420ToRgb.set_uAllocation(this.uAllocation);
            this.yuv420ToRgb.set_vAllocation(this.vAllocation);

            this.rowStride = uPlane.getRowStride();
            this.pixelStride = uPlane.getPixelStride();
            this.yuv420ToRgb.set_rowStride(this.rowStride);
            this.yuv420ToRgb.set_pixelStride(this.pixelStride);
        }

        // get() advances each plane buffer's position, so a second conversion of the same Image
        // would find no bytes left. Each luma row starts rowStride bytes after the previous one.
        final int yStart = y.position();
        for (int row = 0; row < this.height; row++) {
            y.position(yStart + row * yPlane.getRowStride());
            y.get(this.yBytes, row * this.width, this.width);
        }
        u.get(this.uBytes);
        v.get(this.vBytes);

        // All three allocations must be filled before forEach_convert, which reads them through
        // the globals bound above.
        this.yAllocation.copyFrom(this.yBytes);
        this.uAllocation.copyFrom(this.uBytes);
        this.vAllocation.copyFrom(this.vBytes);

        this.yuv420ToRgb.forEach_convert(this.rgbAllocation);

        this.rgbAllocation.copyTo(this.bitmap);

        // The same Bitmap instance comes back on every call at a given size, so a caller that
        // keeps a frame must copy it before the next convert.
        return this.bitmap;
    }

    /**
     * 解放する。RenderScript の文脈を壊すと、その割り当ても解放される。
     */
    void release() {
        // The script is destroyed before its context, and the converter is not usable afterwards.
        this.yuv420ToRgb.destroy();
        this.renderScript.destroy();
    }

}
