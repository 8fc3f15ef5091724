// Stand-in for the Godot engine's Godot class, which runs native code built for Android devices
// only. The project only hands it on, in onGodotForceQuit.
package org.godotengine.godot;

/**
 * Runs no engine.
 */
public class Godot {
}
