/*
 * YUV420 (YUV_420_888) から RGBA へ変換する RenderScript。
 *
 * Y is a width x height plane with one byte per pixel; U and V are 1-D copies of the chroma
 * planes, read at (y / 2) * rowStride + (x / 2) * pixelStride.
 */
#pragma version(1)
#pragma rs java_package_name(jp.solleria.android.uploader.video)
#pragma rs_fp_relaxed

uint32_t pixelStride;
uint32_t rowStride;
rs_allocation yAllocation;
rs_allocation uAllocation;
rs_allocation vAllocation;

uchar4 RS_KERNEL convert(uint32_t x, uint32_t y) {
    const uchar luma = rsGetElementAt_uchar(yAllocation, x, y);
    const uint32_t index = (y >> 1) * rowStride + (x >> 1) * pixelStride;
    const uchar u = rsGetElementAt_uchar(uAllocation, index);
    const uchar v = rsGetElementAt_uchar(vAllocation, index);
    return rsYuvToRGBA_uchar4(luma, u, v);
}
