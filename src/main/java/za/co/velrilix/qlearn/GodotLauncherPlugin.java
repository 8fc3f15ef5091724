/*
 * Lets the web layer check for and start an embedded Godot activity. resolveGodotActivity tries a
 * fixed list of class names and returns the first that loads; isAvailable and launch both call it
 * on every request. launch passes learner and topic values to the game as Intent extras.
 */
package za.co.velrilix.qlearn;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.UUID;

@CapacitorPlugin(name = "GodotLauncher")
public class GodotLauncherPlugin extends Plugin {
    /**
     * Order sets priority: the first name that loads wins, so EmbeddedGodotActivity is chosen over
     * the stock Godot activities.
     */
    private static final String[] ACTIVITY_CANDIDATES = {
        "za.co.velrilix.qlearn.EmbeddedGodotActivity",
        "org.godotengine.godot.GodotApp",
        "com.syvora.game.GodotApp",
        "org.godotengine.godot.GodotActivity"
    };

    private Class<?> resolveGodotActivity() {
        ClassLoader classLoader = getClass().getClassLoader();
        for (String candidate : ACTIVITY_CANDIDATES) {
            try {
                // initialize=false loads the class without running its static initializers; any
                // load failure moves on to the next name.
                return Class.forName(candidate, false, classLoader);
            } catch (Throwable ignored) {
                // Not present in this build; try the next candidate.
            }
        }
        return null;
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        JSObject response = new JSObject();
        response.put("available", resolveGodotActivity() != null);
        call.resolve(response);
    }

    @PluginMethod
    public void launch(PluginCall call) {
        Class<?> activityClass = resolveGodotActivity();
        if (activityClass == null) {
            call.reject("The Godot runtime is not embedded in this app build.");
            return;
        }

        Intent intent = new Intent(getContext(), activityClass);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, which then receives these extras
        // through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A fresh random token is attached to each launch.
        intent.putExtra("launchToken", UUID.randomUUID().toString());

        putStringExtra(intent, call, "learnerId");
        putStringExtra(intent, call, "learnerName");
        putStringExtra(intent, call, "grade");
        putStringExtra(intent, call, "topic");
        putStringExtra(intent, call, "topicId");
        putStringExtra(intent, call, "worldId");
        putStringExtra(intent, call, "world");
        putApiBaseUrlExtra(intent, call);
        putStringExtra(intent, call, "outfitId");
        intent.putExtra("returnUri", "qlearn://game-results");

        getContext().startActivity(intent);
        // Resolves once the activity is started, not when the game finishes.
        call.resolve(new JSObject().put("completed", true));
    }

    private static void putApiBaseUrlExtra(Intent intent, PluginCall call) {
        String apiBaseUrl = call.getString("apiBaseUrl");
        if (apiBaseUrl == null || apiBaseUrl.isEmpty()) return;
        if (apiBaseUrl.endsWith("/")) {
            apiBaseUrl = apiBaseUrl.substring(0, apiBaseUrl.length() - 1);
        }
        // Make sure the URL passed to the game ends with "/api".
        if (!apiBaseUrl.endsWith("/api")) {
            apiBaseUrl += "/api";
        }
        intent.putExtra("apiBaseUrl", apiBaseUrl);
    }

    private static void putStringExtra(Intent intent, PluginCall call, String key) {
        String value = call.getString(key);
        // Null or empty values leave the key out of the Intent entirely.
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }
}
