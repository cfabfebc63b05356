// Host stand-in for the renderer (test scope, registered in robolectric.properties): Robolectric
// gives ScriptC no runtime, and ScriptC's deprecation check (compat change 297019750) refuses it
// there. This accepts, so a ScriptC can be built; its kernels then run as no-ops (see
// ShadowCodeCacheRenderScript).
package jp.solleria.android.host;

import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ScriptC の利用可否の確認を通す影。
 */
@Implements(ScriptC.class)
public class ShadowScriptC {

    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
    }
}
