// Host stand-in for the renderer (test scope, registered in robolectric.properties): Robolectric's
// RenderScript, plus the code-cache dir that the platform sets up at app start and a non-zero id
// for each created ScriptC. No compiler or driver runs here, so kernels are no-ops.
package jp.solleria.android.host;

import android.content.Context;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptCacheDir;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

/**
 * コードキャッシュと ScriptC 生成を補う RenderScript の影。
 */
@Implements(RenderScript.class)
public class ShadowCodeCacheRenderScript extends ShadowRenderScript {

    @Implementation
    protected static RenderScript internalCreate(final Context context, final int sdkVersion,
                                                 final RenderScript.ContextType contextType, final int flags) {
        RenderScriptCacheDir.setupDiskCache(context.getCodeCacheDir());
        return ShadowRenderScript.internalCreate(context, sdkVersion, contextType, flags);
    }

    @Implementation
    protected long rsnScriptCCreate(final long context, final String resourceName, final String cacheDir,
                                    final byte[] script, final int length) {
        return 1;
    }
}
