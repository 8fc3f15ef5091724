// Stand-in for Capacitor's BridgeActivity and its bridge: it makes the registered plugins when
// created and serves the web app's calls to them by plugin and method name.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final List<Plugin> plugins = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    /**
     * Unlike Capacitor's, this onCreate sets up no WebView or web app; it only creates the
     * registered plugins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getConstructor().newInstance();
                plugin.context = this;
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
        }
    }

    /** The web app's call: the answer is on the returned call, resolved or rejected. */
    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject data) {
        // Capacitor has no such method; there, calls come from the web app's JavaScript through
        // the bridge.
        PluginCall call = new PluginCall(data);
        for (Plugin plugin : plugins) {
            if (!pluginName.equals(plugin.getClass().getAnnotation(CapacitorPlugin.class).name())) continue;
            for (Method method : plugin.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                    try {
                        method.invoke(plugin, call);
                    } catch (ReflectiveOperationException e) {
                        call.reject(String.valueOf(e.getCause()));
                    }
                    return call;
                }
            }
        }
        call.reject("\"" + pluginName + "." + methodName + "()\" is not implemented on android");
        return call;
    }
}
