// Stand-in for the drone SDK: its start-up helper, which has nothing to prepare here.
package com.secneo.sdk;

import android.app.Application;

/**
 * アプリ起動時の準備。
 */
public final class Helper {

    private Helper() {
    }

    /**
     * Does nothing: the stand-in needs no preparation.
     */
    public static void install(Application application) {
    }
}
