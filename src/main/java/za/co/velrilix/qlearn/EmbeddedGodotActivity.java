package za.co.velrilix.qlearn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syvora.game.GodotApp;

import org.godotengine.godot.Godot;

/**
 * Hosts the Godot game behind a native loading overlay. The overlay is hidden by whichever comes
 * first: the game's ready signal, the setup fallback or the hard timeout.
 */
public class EmbeddedGodotActivity extends GodotApp {
    private static final String TAG = "EmbeddedGodotActivity";

    /** Hide the native overlay this long after the game signals it is ready. */
    private static final long LOADING_OVERLAY_AFTER_READY_MS = 900L;
    private static final long LOADING_OVERLAY_FADE_MS = 450L;

    /** If anything stalls, drop the overlay so the player is never stuck on it. */
    private static final long LOADING_OVERLAY_TIMEOUT_MS = 25_000L;

    /**
     * Fallback if the game never reports ready: hide the overlay this long after
     * {@link #onGodotSetupCompleted()} so the player is not stuck on it forever.
     */
    private static final long LOADING_OVERLAY_AFTER_SETUP_MS = 8_000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpeechBridge.init(this);
        // The ready callback can arrive off the UI thread, so it switches to the UI thread before
        // touching views.
        LoadingBridge.setOnGameReady(
            () -> runOnUiThread(
                () -> {
                    final View overlay = findViewById(R.id.qlearn_loading_overlay);
                    // Leave a short gap between the ready signal and the fade.
                    if (overlay != null) {
                        overlay.postDelayed(this::hideLoadingOverlay, LOADING_OVERLAY_AFTER_READY_MS);
                        return;
                    }
                    hideLoadingOverlay();
                }
            )
        );
        final View overlay = findViewById(R.id.qlearn_loading_overlay);
        if (overlay != null) {
            // This hard timeout starts at creation and does not wait for Godot setup. Later hide
            // calls return early once the overlay is gone.
            overlay.postDelayed(this::hideLoadingOverlay, LOADING_OVERLAY_TIMEOUT_MS);
        }
    }

    @Override
    protected int getGodotAppLayout() {
        return R.layout.embedded_godot_layout;
    }

    @Override
    public void onGodotSetupCompleted() {
        super.onGodotSetupCompleted();
        // Once Godot is set up, schedule the fallback hide of the loading overlay.
        runOnUiThread(
            () -> {
                final View overlay = findViewById(R.id.qlearn_loading_overlay);
                if (overlay != null) {
                    overlay.postDelayed(this::hideLoadingOverlay, LOADING_OVERLAY_AFTER_SETUP_MS);
                    return;
                }
                hideLoadingOverlay();
            }
        );
    }

    /**
     * Any of the three timers can call this. After the fade ends the view is GONE, so later calls
     * do nothing.
     */
    private void hideLoadingOverlay() {
        final View overlay = findViewById(R.id.qlearn_loading_overlay);
        if (overlay == null || overlay.getVisibility() != View.VISIBLE) {
            return;
        }
        overlay
            .animate()
            .alpha(0f)
            .setDuration(LOADING_OVERLAY_FADE_MS)
            .withEndAction(() -> overlay.setVisibility(View.GONE))
            .start();
    }

    @Override
    protected void onDestroy() {
        SpeechBridge.shutdown();
        // The static ready callback would otherwise keep this destroyed activity reachable.
        LoadingBridge.setOnGameReady(null);
        super.onDestroy();
    }

    /** Finishes this activity instead of letting Godot kill the whole process. */
    @Override
    public void onGodotForceQuit(Godot godot) {
        Log.v(TAG, "Intercepting onGodotForceQuit - finishing activity instead of killing process.");
        // Finishing only this activity keeps the host app's process alive for the screens beneath
        // it.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relaunches with CLEAR_TOP and SINGLE_TOP arrive here instead of creating a new activity,
        // so the newest extras must replace the old intent.
        setIntent(intent);
    }
}
