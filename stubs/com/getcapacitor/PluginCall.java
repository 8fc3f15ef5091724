// Stand-in for Capacitor's PluginCall: one call from the web app, with its JSON data and its answer.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject resolved;
    private String rejectMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** The string under key, or null when it is missing or not a string. */
    public String getString(String key) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(JSObject result) {
        // Only stored for getResolved; Capacitor sends the result to the web app.
        resolved = result;
    }

    public void reject(String message) {
        rejectMessage = message;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }
}
