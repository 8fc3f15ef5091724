/*
 * Robolectric checks of EmbeddedGodotActivity: its theme and layout, the speech engine it starts,
 * when its loading overlay hides, how a relaunch updates its intent, and what force quit and
 * destroy do. SpeechBridge works through static methods, so each test first shuts down whatever an
 * earlier test left running. Overlay delays pass only as advance moves the paused main looper's
 * clock, and speech work runs only when idleSpeechWorker drains SpeechBridge's worker. build and
 * idleSpeechWorker are shared with SpeechBridgeTest and LaunchExample.
 */
package za.co.velrilix.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.godotengine.godot.Godot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedGodotActivityTest {

    @Before
    public void stopEarlierSpeech() {
        SpeechBridge.shutdown();
        // Draining the worker lets any work that shutdown posted to it finish before the test
        // creates a new engine.
        idleSpeechWorker();
    }

    static void idleSpeechWorker() {
        // Reads SpeechBridge's private static Handler by its field name, so renaming that field
        // breaks every test that calls this helper.
        Handler worker = ReflectionHelpers.getStaticField(SpeechBridge.class, "worker");
        // Runs the tasks queued on the worker's looper on the test thread; until then, speech
        // calls have not reached the engine.
        shadowOf(worker.getLooper()).idle();
    }

    /**
     * Returns the controller before any lifecycle step, so each test chooses how far to drive it:
     * setup() goes through onStart and onResume, while create().visible() skips onStart.
     */
    static ActivityController<EmbeddedGodotActivity> build(String topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmbeddedGodotActivity.class)
            .putExtra("topic", topic);
        return Robolectric.buildActivity(EmbeddedGodotActivity.class, intent);
    }

    private static void advance(long ms) {
        // Moves the main looper's clock forward and runs every task that falls due, which is how
        // the overlay's delays pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int overlayVisibility(EmbeddedGodotActivity activity) {
        return activity.findViewById(R.id.qlearn_loading_overlay).getVisibility();
    }

    /** The overlay still shows after visibleMs, and is gone once its fade has ended. */
    private static void assertOverlayGoesAfter(EmbeddedGodotActivity activity, long visibleMs) {
        advance(visibleMs);
        assertEquals(View.VISIBLE, overlayVisibility(activity));
        // The 600 ms must cover the whole fade: with visibleMs at 850, the overlay still shows at
        // 850 ms and is gone by 1450 ms.
        advance(600);
        assertEquals(View.GONE, overlayVisibility(activity));
    }

    @Test
    public void gameScreenOpensWithMainThemeEngineLayoutSpeechAndOverlay() {
        EmbeddedGodotActivity activity = build("Fractions").setup().get();
        // The speech engine is created on the worker, so the worker is drained before checking for
        // a TextToSpeech instance.
        idleSpeechWorker();

        assertEquals(com.syvora.game.R.style.GodotAppMainTheme, activity.getThemeResId());
        assertNotNull(activity.findViewById(R.id.godot_fragment_container));
        assertNotNull(activity.findViewById(R.id.qlearn_loading_spinner));
        assertEquals(View.VISIBLE, overlayVisibility(activity));
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void readySignalHidesOverlayAfterGapAndFadeOnlyOnce() {
        EmbeddedGodotActivity activity = build("Fractions").setup().get();

        // gameReady takes no activity, so it can reach the open game screen only through shared
        // state.
        LoadingBridge.gameReady();
        assertOverlayGoesAfter(activity, 850);

        // Forcing the overlay back on shows whether a second ready signal would hide it again;
        // 2000 ms is more than the 1450 ms one hide takes, yet the overlay stays.
        activity.findViewById(R.id.qlearn_loading_overlay).setVisibility(View.VISIBLE);
        LoadingBridge.gameReady();
        advance(2_000);
        assertEquals(View.VISIBLE, overlayVisibility(activity));
    }

    @Test
    public void overlayGoesEightSecondsAfterSetupCompleted() {
        EmbeddedGodotActivity activity = build("Fractions").setup().get();

        // The GodotActivity under stubs reports setup completed at the first onStart, which
        // setup() reaches, so the 8 s count starts here: the overlay shows at 7.9 s and is gone by
        // 8.5 s.
        assertOverlayGoesAfter(activity, 7_900);
    }

    @Test
    public void overlayGoesAtHardTimeoutWithoutSetup() {
        // create().visible() never calls onStart, so setup completed is never reported and only
        // the hard timeout hides the overlay: it shows at 24.9 s and is gone by 25.5 s.
        EmbeddedGodotActivity activity = build("Fractions").create().visible().get();

        assertOverlayGoesAfter(activity, 24_900);
    }

    @Test
    public void relaunchReplacesIntentWithNewestExtras() {
        ActivityController<EmbeddedGodotActivity> controller = build("Fractions").setup();

        // The intent arrives through onNewIntent; getIntent returns the new extras only if the
        // activity passes it to setIntent, because Android otherwise keeps the first intent.
        controller.newIntent(new Intent().putExtra("topic", "Decimals"));

        assertEquals("Decimals", controller.get().getIntent().getStringExtra("topic"));
    }

    @Test
    public void forceQuitFinishesActivityAndDestroyShutsSpeechDown() {
        ActivityController<EmbeddedGodotActivity> controller = build("Fractions").setup();
        idleSpeechWorker();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Godot here has no members, so only the activity's own reaction to force quit is tested.
        controller.get().onGodotForceQuit(new Godot());
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        // The worker is drained before the engine's shutdown is checked, so that shutdown may
        // happen on the worker rather than inside onDestroy.
        idleSpeechWorker();
        assertTrue(shadowOf(engine).isShutdown());
    }
}
