/*
 * Tests SpeechBridge's static speech calls against Robolectric's TextToSpeech shadow. Each test
 * shuts down any earlier engine and inits a new one with the application context, so no game
 * screen is needed, then drains the worker where SpeechBridge does its work. The engine counts as
 * ready only once engineReady calls its onInit, which lets the tests check what happens to text
 * and language given before that. Whether speech is in progress is reported through main-looper
 * tasks, so isSpeaking is checked around running them.
 */
package za.co.velrilix.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.velrilix.qlearn.EmbeddedGodotActivityTest.build;
import static za.co.velrilix.qlearn.EmbeddedGodotActivityTest.idleSpeechWorker;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechBridgeTest {

    @Before
    public void startFreshEngine() {
        // Calling shutdown before init drops any engine and text that a previous test left in the
        // static state.
        SpeechBridge.shutdown();
        SpeechBridge.init(RuntimeEnvironment.getApplication());
        idleSpeechWorker();
    }

    /** The device's engine reports that it is ready. */
    private static ShadowTextToSpeech engineReady() {
        // The newest shadow instance is the engine that init created in @Before, or a later one
        // that a test created.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Drains the worker after onInit, so whatever SpeechBridge held for the ready engine is
        // applied before the test checks it.
        idleSpeechWorker();
        return engine;
    }

    @Test
    public void textGivenBeforeReadyIsSpokenOnceReadyLatestOnly() {
        SpeechBridge.speak("first");
        // Both calls come before ready: only the latest is kept, trimmed, and spoken once with
        // QUEUE_FLUSH, so "first" is never heard.
        SpeechBridge.speak("  second  ");
        idleSpeechWorker();

        ShadowTextToSpeech engine = engineReady();

        assertEquals("second", engine.getLastSpokenText());
        assertEquals(1, engine.getSpokenTextList().size());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
    }

    @Test
    public void languageNamePicksSouthAfricanLocaleElseEnglish() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("af", "ZA"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Spaces and case are ignored: " AFRIKAANS " picks af-ZA, which is set before ready and
        // applied once the engine is up.
        SpeechBridge.setLanguage(" AFRIKAANS ");
        ShadowTextToSpeech engine = engineReady();
        assertEquals(new Locale("af", "ZA"), engine.getCurrentLanguage());

        // zu-ZA is not available here, so isiZulu falls back to Locale.ENGLISH, and a change made
        // after ready still reaches the engine.
        SpeechBridge.setLanguage("isiZulu");
        idleSpeechWorker();
        assertEquals(Locale.ENGLISH, engine.getCurrentLanguage());
    }

    @Test
    public void isSpeakingFollowsUtterance() {
        ShadowTextToSpeech engine = engineReady();
        SpeechBridge.speak("Well done");
        idleSpeechWorker();
        assertEquals("Well done", engine.getLastSpokenText());

        // The start and done updates arrive as separate main-looper tasks: false before they run,
        // true after the first one, and false again once the rest have run.
        assertFalse(SpeechBridge.isSpeaking());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(SpeechBridge.isSpeaking());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpeechBridge.isSpeaking());
    }

    @Test
    public void stopDropsQueuedTextAndBlankTextIsIgnored() {
        SpeechBridge.speak("queued");
        // stop drops the queued text, and blank text is ignored rather than replacing it, so
        // nothing is spoken once the engine is ready.
        SpeechBridge.stop();
        SpeechBridge.speak("   ");
        idleSpeechWorker();

        assertNull(engineReady().getLastSpokenText());
    }

    @Test
    public void laterGameScreenSpeaksAfterFirstWasDestroyed() {
        ActivityController<EmbeddedGodotActivity> first = build("Fractions").setup();
        idleSpeechWorker();
        TextToSpeech firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Destroying the first screen shuts its engine down.
        first.destroy();

        // A later screen must create a new engine and speak through it, so shutdown must not leave
        // SpeechBridge unusable.
        build("Decimals").setup();
        idleSpeechWorker();
        assertNotSame(firstEngine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowTextToSpeech engine = engineReady();
        SpeechBridge.speak("Second game");
        idleSpeechWorker();

        assertEquals("Second game", engine.getLastSpokenText());
    }
}
