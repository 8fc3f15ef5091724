package za.co.velrilix.qlearn;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * Native text-to-speech for the game. All engine work runs on a dedicated worker thread;
 * text spoken before the engine is ready is kept and spoken once it is.
 */
public final class SpeechBridge {

    private static final String TAG = "SpeechBridge";

    private static final float SPEECH_RATE = 0.95f;

    /** Set while an utterance is being spoken. */
    private static volatile boolean speaking = false;

    private static final String UTTERANCE_ID = "qlearn-voice";

    private static Context appContext;
    private static TextToSpeech tts;
    private static String language = "English";
    /**
     * These fields are used from tasks posted to the worker, which run one at a time.
     */
    private static boolean ready = false;
    private static String pendingText;

    private static Handler worker;

    private SpeechBridge() {}

    public static void init(Context context) {
        // Every game screen calls this; createEngine does nothing while an engine is live, and makes
        // a new one after shutdown, which runs first on the same worker.
        if (context == null) return;
        // The application context keeps the engine from holding on to the calling activity.
        appContext = context.getApplicationContext();
        post(() -> createEngine());
    }

    /** Applied to a live engine, or remembered for creation time. */
    public static void setLanguage(String name) {
        // Null or blank input falls back to "English", and surrounding spaces are trimmed, so "
        // Afrikaans " becomes "Afrikaans".
        final String finalLanguage = name != null && !name.trim().isEmpty() ? name.trim() : "English";
        // Stored right away so an engine created later applies it in createEngine.
        language = finalLanguage;
        post(() -> {
            if (tts != null && ready) {
                applyLanguage(finalLanguage);
            }
        });
    }

    /** Replaces anything currently being spoken. */
    public static void speak(String text) {
        if (text == null || text.trim().isEmpty()) return;
        final String finalText = text.trim();
        post(() -> speakOnWorker(finalText));
    }

    /** Whether we are speaking right now; {@code onDone}/{@code onError} clear it. */
    public static boolean isSpeaking() {
        return speaking;
    }

    public static void stop() {
        post(() -> {
            // Clearing this also drops queued text, so nothing is spoken when the engine becomes
            // ready.
            pendingText = null;
            speaking = false;
            if (tts != null) {
                tts.stop();
            }
        });
    }

    public static void shutdown() {
        post(() -> {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
            ready = false;
            pendingText = null;
        });
    }

    /** Runs on the worker thread. */
    private static void speakOnWorker(String text) {
        if (tts == null || !ready) {
            // Keep only the latest text until the engine is ready.
            pendingText = text;
            Log.i(TAG, "queued until the engine is ready: " + text);
            return;
        }
        pendingText = null;
        tts.setSpeechRate(SPEECH_RATE);
        // QUEUE_FLUSH discards the current and queued utterances. Every utterance uses the same
        // id.
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
        Log.i(TAG, "speak(" + result + "): " + text);
    }

    private static void createEngine() {
        if (tts != null || appContext == null) return;
        tts = new TextToSpeech(
            appContext,
            // The engine calls this on the main thread; the work moves to the worker, where these
            // fields are used, and is skipped if shutdown() came first.
            status -> post(() -> {
                if (tts == null) return;
                if (status != TextToSpeech.SUCCESS) {
                    Log.w(TAG, "Text-to-speech is unavailable on this device (status " + status + ").");
                    // On failure tts becomes null and ready stays false, so later speak calls keep
                    // only the latest text.
                    tts = null;
                    return;
                }
                tts.setOnUtteranceProgressListener(
                    new UtteranceProgressListener() {
                        @Override
                        public void onStart(String id) {
                            speaking = true;
                        }

                        @Override
                        public void onDone(String id) {
                            speaking = false;
                        }

                        @Override
                        public void onError(String id) {
                            speaking = false;
                        }
                    }
                );
                // This must be set before the pending text is replayed, because speakOnWorker
                // checks it.
                ready = true;
                applyLanguage(language);
                Log.i(TAG, "engine ready; language=" + language);
                if (pendingText != null) {
                    speakOnWorker(pendingText);
                }
            })
        );
    }

    private static void applyLanguage(String name) {
        Locale locale = localeFor(name);
        int result = tts.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            // No voice for this language on the device; use English instead.
            Log.i(TAG, "No " + locale + " voice installed; falling back to English.");
            // The fallback is plain English, not en-ZA.
            tts.setLanguage(Locale.ENGLISH);
        }
    }

    /** Runs the task on the speech worker thread. */
    private static void post(Runnable task) {
        worker().post(task);
    }

    /**
     * Synchronized so that concurrent first calls create only one worker thread. shutdown() never
     * quits this thread.
     */
    private static synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("qlearn-tts");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    /** Maps language names onto South African locales. */
    private static Locale localeFor(String name) {
        if (name == null) {
            return new Locale("en", "ZA");
        }
        // Matching ignores case but needs the exact name: "isiZulu" matches, while "Zulu" falls
        // through to en-ZA. Locale.ROOT keeps lowercasing independent of the device locale.
        switch (name.toLowerCase(Locale.ROOT)) {
            case "afrikaans":
                return new Locale("af", "ZA");
            case "isizulu":
                return new Locale("zu", "ZA");
            case "isixhosa":
                return new Locale("xh", "ZA");
            case "sesotho":
                return new Locale("st", "ZA");
            case "setswana":
                return new Locale("tn", "ZA");
            case "sepedi":
                return new Locale("nso", "ZA");
            case "isindebele":
                return new Locale("nr", "ZA");
            case "siswati":
                return new Locale("ss", "ZA");
            case "xitsonga":
                return new Locale("ts", "ZA");
            case "tshivenda":
                return new Locale("ve", "ZA");
            default:
                return new Locale("en", "ZA");
        }
    }
}
