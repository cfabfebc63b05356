/*
 * Wraps a compiled RenderScript kernel that turns three YUV 4:2:0 planes into an output allocation
 * of U8_4 elements, four unsigned bytes per pixel. The caller builds it from a RenderScript
 * context, then sets the two strides and the Y, U and V allocations. Each setter pushes its value
 * into a script global by slot index and keeps a Java copy for the matching getter. The caller
 * then runs forEach_convert on the output allocation. The kernel takes no input allocation, so it
 * can only see the planes and strides through those globals, and every setter must run before a
 * conversion.
 */
package jp.solleria.android.uploader.video;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * YUV420 から RGB へ変換するための RenderScript。
 */
public class ScriptC_Yuv420ToRgb extends ScriptC {

    /**
     * Resource name handed to ScriptC together with the 32-bit and 64-bit bitcode to load the
     * script.
     */
    private static final String RESOURCE_NAME = "yuv420torgb";

    /**
     * Slot number of the convert kernel, used by both createKernelID and forEach; it must match
     * the kernel's position in the compiled script.
     */
    private static final int FOR_EACH_CONVERT_INDEX = 1;

    /**
     * Global slots addressed by setVar and createFieldID; each must match the order of the globals
     * in the compiled script.
     */
    private static final int VAR_PIXEL_STRIDE_INDEX = 0;
    private static final int VAR_ROW_STRIDE_INDEX = 1;
    private static final int VAR_Y_ALLOCATION_INDEX = 2;
    private static final int VAR_U_ALLOCATION_INDEX = 3;
    private static final int VAR_V_ALLOCATION_INDEX = 4;

    /**
     * Java-side copies returned by the getters; the script keeps its own values, set through
     * setVar.
     */
    private long pixelStride;
    private long rowStride;
    private Allocation yAllocation;
    private Allocation uAllocation;
    private Allocation vAllocation;

    /**
     * One packer shared by both u32 setters, created on first use; the setters are synchronized so
     * the two cannot interleave reset, add and setVar on it.
     */
    private FieldPacker fieldPackerU32;
    private FieldPacker fieldPackerAllocation;

    /**
     * Created once in the constructor; elementU8_4 is the type that forEach_convert checks the
     * output against.
     */
    private Element elementU32;
    private Element elementAllocation;
    private Element elementU8_4;

    /**
     * スクリプトを生成。
     */
    public ScriptC_Yuv420ToRgb(final RenderScript renderScript) {
        super(renderScript, RESOURCE_NAME, Yuv420ToRgbBitCode.getBitCode32(), Yuv420ToRgbBitCode.getBitCode64());

        this.elementU32 = Element.U32(renderScript);
        this.elementAllocation = Element.ALLOCATION(renderScript);
        this.elementU8_4 = Element.U8_4(renderScript);
    }

    /**
     * Y の画素間ストライドを設定。Y,U,V の順で並んでるものとみなす。
     */
    public synchronized void set_pixelStride(final long pixelStride) {
        // Reset rewinds the shared packer so each call sends exactly one 4-byte value rather than
        // appending to the last one.
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        // Writes a single u32 into the 4-byte buffer; for example, a pixelStride of 2 reaches the
        // script as one 4-byte unsigned 2.
        fieldPackerU32.addU32(pixelStride);
        setVar(VAR_PIXEL_STRIDE_INDEX, fieldPackerU32);
        // The cache is updated only after setVar returns, so the getter reflects the last value
        // actually pushed.
        this.pixelStride = pixelStride;
    }

    /**
     * Y の画素間ストライドを取得。
     */
    public long get_pixelStride() {
        return this.pixelStride;
    }

    public Script.FieldID getFieldID_pixelStride() {
        return createFieldID(VAR_PIXEL_STRIDE_INDEX, null);
    }

    /**
     * Y の列間ストライドを設定。
     */
    public synchronized void set_rowStride(final long rowStride) {
        if (fieldPackerU32 != null) {
            fieldPackerU32.reset();
        } else {
            fieldPackerU32 = new FieldPacker(4);
        }

        fieldPackerU32.addU32(rowStride);
        setVar(VAR_ROW_STRIDE_INDEX, fieldPackerU32);
        this.rowStride = rowStride;
    }

    /**
     * Y の列間ストライドを取得。
     */
    public long get_rowStride() {
        return this.rowStride;
    }

    public Script.FieldID getFieldID_rowStride() {
        return createFieldID(VAR_ROW_STRIDE_INDEX, null);
    }

    /**
     * Y を含むメモリ割り当てオブジェクトを設定。
     */
    public synchronized void set_yAllocation(final Allocation yAllocation) {
        // Binds the allocation to the script global; the kernel reads luma samples from it using
        // the two strides.
        setVar(VAR_Y_ALLOCATION_INDEX, yAllocation);
        this.yAllocation = yAllocation;
    }

    public Allocation get_yAllocation() {
        return this.yAllocation;
    }

    public Script.FieldID getFieldID_yAllocation() {
        return createFieldID(VAR_Y_ALLOCATION_INDEX, null);
    }

    /**
     * U を含むメモリ割り当てオブジェクトを設定。
     */
    public synchronized void set_uAllocation(final Allocation uAllocation) {
        setVar(VAR_U_ALLOCATION_INDEX, uAllocation);
        this.uAllocation = uAllocation;
    }

    public Allocation get_uAllocation() {
        return this.uAllocation;
    }

    public Script.FieldID getFieldID_uAllocation() {
        return createFieldID(VAR_U_ALLOCATION_INDEX, null);
    }

    /**
     * V を含むメモリ割り当てオブジェクトを設定。
     */
    public synchronized void set_vAllocation(final Allocation vAllocation) {
        setVar(VAR_V_ALLOCATION_INDEX, vAllocation);
        this.vAllocation = vAllocation;
    }

    public Allocation get_vAllocation() {
        return this.vAllocation;
    }

    public Script.FieldID getFieldID_vAllocation() {
        return createFieldID(VAR_V_ALLOCATION_INDEX, null);
    }

    /**
     * Kernel handle for linking this kernel into a ScriptGroup, built from the same slot number
     * that forEach uses.
     */
    public Script.KernelID getKernelID_convert() {
        return createKernelID(FOR_EACH_CONVERT_INDEX, 58 | 16, null, null);
    }

    /**
     * 変換の実行。
     *
     * @param rgbAllocation 変換結果を格納するメモリ割り当てオブジェクト
     */
    public void forEach_convert(final Allocation rgbAllocation) {
        forEach_convert(rgbAllocation, null);
    }

    public void forEach_convert(final Allocation rgbAllocation, final Script.LaunchOptions launchOptions) {
        // Rejects any output whose element is not compatible with U8_4 before launching, rather
        // than letting the kernel write a mismatched layout.
        if (!rgbAllocation.getType().getElement().isCompatible(this.elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // The null input makes the launch iterate over rgbAllocation's cells alone; a null
        // launchOptions covers its whole extent.
        forEach(FOR_EACH_CONVERT_INDEX, (Allocation) null, rgbAllocation, null, launchOptions);
    }

}
