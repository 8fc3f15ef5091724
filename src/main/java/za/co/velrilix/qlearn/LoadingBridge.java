package za.co.velrilix.qlearn;

/**
 * Lets the game report that it is ready, so whoever owns the native loading overlay
 * can clear it.
 */
public final class LoadingBridge {

    /**
     * This is volatile because it is set on the UI thread but may be read on another thread.
     */
    private static volatile Runnable onGameReady;

    private LoadingBridge() {}

    public static void setOnGameReady(Runnable callback) {
        onGameReady = callback;
    }

    /** Runs the registered callback, if any. */
    public static void gameReady() {
        // Reading it once into a local means the check and the call use the same value.
        Runnable callback = onGameReady;
        if (callback == null) {
            return;
        }
        // Run the callback only once.
        onGameReady = null;
        callback.run();
    }
}
