/*
 * Asserts nothing; it prints each step so the whole path from web call to game quit can be read in
 * the test output. Robolectric shadows play the device's part: the started intent is taken from
 * MainActivity's record and built into the game screen by hand, the example calls the speech
 * engine's onInit itself, and main-looper time is moved on explicitly. Speech and the ready signal
 * are sent before the engine reports ready, which the SpeechBridge tests show is allowed.
 */
package za.co.velrilix.qlearn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Locale;

/**
 * Starts the app as the hosts would: Android starts MainActivity, the web app calls GodotLauncher,
 * Android starts the game screen, the game speaks and reports ready, and the game quits.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    private static String answer(PluginCall call) {
        // A rejected call has no resolved data, so its message is shown instead; otherwise
        // String.valueOf prints the resolved JSON.
        return call.getRejectMessage() != null ? "rejected: " + call.getRejectMessage() : String.valueOf(call.getResolved());
    }

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Started " + main.getClass().getSimpleName());

        System.out.println("GodotLauncher.isAvailable() -> "
            + answer(main.callPluginMethod("GodotLauncher", "isAvailable", new JSObject())));
        JSObject options = new JSObject();
        // Unlike the launcher tests, learnerName and grade are filled in here, so their handling
        // shows in the printed extras; worldId is empty.
        options.put("learnerId", "L-7").put("learnerName", "Thandi").put("grade", "4").put("topic", "Fractions")
            .put("worldId", "").put("apiBaseUrl", "https://qlearn.example/");
        System.out.println("GodotLauncher.launch(" + options + ") -> "
            + answer(main.callPluginMethod("GodotLauncher", "launch", options)));

        // Robolectric only records the startActivity call, so the game screen is built from that
        // intent here and run through setup().
        Intent intent = shadowOf(main).getNextStartedActivity();
        EmbeddedGodotActivity game = Robolectric.buildActivity(EmbeddedGodotActivity.class, intent).setup().get();
        System.out.println("Started " + intent.getComponent().getClassName());
        for (String key : intent.getExtras().keySet()) {
            System.out.println("  extra " + key + " = " + intent.getExtras().get(key));
        }
        View overlay = game.findViewById(R.id.qlearn_loading_overlay);
        System.out.println("Overlay before ready: " + visibility(overlay));

        // Makes zu-ZA available; without it, SpeechBridgeTest shows isiZulu falling back to
        // English.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("zu", "ZA"));
        SpeechBridge.setLanguage("isiZulu");
        // This text is given before the engine reports ready; SpeechBridge keeps the latest text
        // and speaks it once the engine is ready.
        SpeechBridge.speak("Sawubona, Thandi!");
        LoadingBridge.gameReady();
        // Runs the speech calls queued on the worker so far.
        EmbeddedGodotActivityTest.idleSpeechWorker();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The example reports the engine ready itself, as the device's engine would, then drains
        // the worker again so the held text is spoken.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        EmbeddedGodotActivityTest.idleSpeechWorker();
        // Two seconds covers the gap and fade after the ready signal, which
        // EmbeddedGodotActivityTest places within 1450 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Overlay after ready: " + visibility(overlay));
        // Expected to print the greeting and the zu-ZA locale.
        System.out.println("Spoken: \"" + engine.getLastSpokenText() + "\" in " + engine.getCurrentLanguage());

        // The activity should be finishing after force quit, as EmbeddedGodotActivityTest asserts.
        game.onGodotForceQuit(new Godot());
        System.out.println("Game quit; game screen finishing: " + game.isFinishing());
    }

    private static String visibility(View view) {
        // Any value other than VISIBLE or GONE prints as INVISIBLE.
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
    }
}
