/*
 * Applies GodotAppMainTheme before calling super.onCreate, because the engine activity builds its
 * views there and a theme set afterwards would not restyle them.
 */
package com.syvora.game;

import android.os.Bundle;

import org.godotengine.godot.GodotActivity;

/** The game's activity: it leaves the splash theme for the main one before the engine starts. */
public class GodotApp extends GodotActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.GodotAppMainTheme);
        super.onCreate(savedInstanceState);
    }
}
