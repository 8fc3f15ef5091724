/*
 * Capacitor host activity that registers GodotLauncherPlugin, the web app's way to open the game
 * screen, before super.onCreate, since the bridge creates its plugins during onCreate.
 */
package za.co.velrilix.qlearn;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(GodotLauncherPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
