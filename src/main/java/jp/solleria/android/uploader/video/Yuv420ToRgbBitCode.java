// Stand-in for the RenderScript compiler's output for src/main/rs/yuv420torgb.rs (its 32-bit and
// 64-bit bitcode), which no machine here can make: it holds empty bitcode. Build the kernel with
// the RenderScript compiler for a device.
package jp.solleria.android.uploader.video;

/**
 * YUV420 から RGB へ変換する RenderScript のビットコード。
 */
public final class Yuv420ToRgbBitCode {

    /**
     * Only static accessors, so the class is never instantiated.
     */
    private Yuv420ToRgbBitCode() {
    }

    /**
     * 32 ビット向けのビットコードを取得。
     */
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    /**
     * 64 ビット向けのビットコードを取得。
     */
    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
