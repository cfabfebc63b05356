/*
 * Runs the subclass's runCore, then a shutdown hook in a finally block, so the hook runs even when
 * runCore throws and the exception still propagates afterwards.
 */
package jp.solleria.lib.util;

/**
 * 処理の終了時に必ず終了フックを実行する Runnable。
 */
public abstract class ShutdownHookableRunner implements Runnable {

    private final Runnable shutdownHook;

    public ShutdownHookableRunner(final Runnable shutdownHook) {
        this.shutdownHook = shutdownHook;
    }

    /**
     * Final, so subclasses put their work in runCore and cannot skip the hook.
     */
    @Override
    public final void run() {
        try {
            runCore();
        } finally {
            // A null hook is allowed and simply skipped.
            if (shutdownHook != null) {
                this.shutdownHook.run();
            }
        }
    }

    protected abstract void runCore();

}
