/*
 * Calls GodotLauncher by name through the bridge, as the web app would, and checks the intent it
 * starts. setupActivity runs MainActivity's onCreate, which creates the registered plugin, and
 * launch reads the started intent from Robolectric's record of startActivity calls. The tests pin
 * down how launch options become extras: which are copied, which are dropped, how apiBaseUrl is
 * normalised, and that every launch gets a new launchToken.
 */
package za.co.velrilix.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodotLauncherPluginTest {
    private MainActivity main;

    @Before
    public void startApp() {
        // A new activity for each test keeps the record of started intents empty at the start.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private Intent launch(JSObject options) {
        PluginCall call = main.callPluginMethod("GodotLauncher", "launch", options);
        // The call must resolve with completed set to true before any intent is read.
        assertTrue(call.getResolved().optBoolean("completed"));
        // getNextStartedActivity removes the intent it returns, so two launches in one test each
        // get their own intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void webAppReachesGodotLauncherAndItIsAvailable() {
        PluginCall call = main.callPluginMethod("GodotLauncher", "isAvailable", new JSObject());

        assertNull(call.getRejectMessage());
        assertTrue(call.getResolved().optBoolean("available"));
    }

    @Test
    public void launchStartsGameScreenWithFreshTokenAndGivenFields() throws JSONException {
        JSObject options = new JSObject();
        // learnerName is an empty string and grade is absent; neither is expected to produce an
        // extra.
        options.put("learnerId", "L-7").put("learnerName", "").put("topic", "Fractions")
            .put("apiBaseUrl", "https://qlearn.test/");

        Intent intent = launch(options);

        assertEquals(EmbeddedGodotActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with the three flags lets the intent carry other flags as well.
        assertEquals(flags, intent.getFlags() & flags);
        assertEquals("L-7", intent.getStringExtra("learnerId"));
        assertEquals("Fractions", intent.getStringExtra("topic"));
        assertFalse(intent.hasExtra("learnerName"));
        assertFalse(intent.hasExtra("grade"));
        assertEquals("https://qlearn.test/api", intent.getStringExtra("apiBaseUrl"));
        // returnUri is set even though the options never mention it.
        assertEquals("qlearn://game-results", intent.getStringExtra("returnUri"));
        // Launching again with the same options must give a different launchToken.
        assertNotEquals(intent.getStringExtra("launchToken"), launch(options).getStringExtra("launchToken"));
    }

    @Test
    public void apiBaseUrlEndingInApiIsKeptAndMissingOneIsLeftOut() throws JSONException {
        JSObject options = new JSObject();
        options.put("apiBaseUrl", "https://qlearn.test/api/");
        // A URL already ending in /api/ only loses its slash; /api is not added a second time.
        assertEquals("https://qlearn.test/api", launch(options).getStringExtra("apiBaseUrl"));

        // With no apiBaseUrl, the extra is left out rather than set to a bare /api.
        assertFalse(launch(new JSObject()).hasExtra("apiBaseUrl"));
    }
}
