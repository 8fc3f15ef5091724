// Stand-in for the Godot engine's activity: it shows the host's layout when created and, as the
// engine does once its setup is done, reports setup completed after the activity has started.
package org.godotengine.godot;

import android.app.Activity;
import android.os.Bundle;

public class GodotActivity extends Activity {
    private boolean setupCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getGodotAppLayout());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!setupCompleted) {
            setupCompleted = true;
            onGodotSetupCompleted();
        }
    }

    /** The layout holding the engine's container; the engine's own default is not part of this stand-in. */
    protected int getGodotAppLayout() {
        // Godot's activity returns its godot_app_layout here instead of 0.
        return 0;
    }

    public void onGodotSetupCompleted() {
    }

    public void onGodotForceQuit(Godot instance) {
    }
}
