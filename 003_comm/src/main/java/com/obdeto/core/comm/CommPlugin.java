/*
 * Bundle activator that keeps its instance in a static field, works out filesystem locations from
 * the bundle's root entry, and reads the two timeout preferences. Each timeout getter falls back
 * to the CommConstants default when the stored string is empty or is not an integer.
 */
package com.obdeto.core.comm;

import com.obdeto.core.alpha.core.ObdeToPlugin;
import com.obdeto.core.comm.targets.TargetsModel;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class CommPlugin extends ObdeToPlugin {
    private static CommPlugin plugin;
    
    public CommPlugin() {
        // Set on construction, so getDefault returns null until the framework has created the
        // plugin.
        plugin = this;
    }
    
    public static CommPlugin getDefault() {
        return plugin;
    }
    
    public String getPluginLocation() {
        String location = "";
        URL url = getBundle().getEntry("/");
        try {
            url = Platform.resolve(url);
            location = url.toString();
            // Drops everything up to the first colon, e.g. "file:/a/b/" becomes "/a/b/"; any
            // exception leaves the empty string.
            location = location.substring(location.indexOf(":") + 1);
        } catch (Exception e) {}
        return location;        
    }
    
    public String getInstalledLocation() {
        String location = "";
        try {
            String pluginLocation = getPluginLocation();
            File f = new File(pluginLocation);
            // Two levels up from the plugin folder, e.g. "/a/b/c/" gives "/a"; a path too short
            // for that makes getParentFile return null, and the caught exception then returns the
            // empty string.
            f = f.getParentFile();
            location = f.getParent();
        } catch (Exception e) {}
        return location;        
    }
    
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Obtains the targets model once at start; the result is not kept.
        TargetsModel.getModel();
    }
    
    public static int getDownloadTimeout() {
        String timeoutPref = PlatformUI.getPreferenceStore().getString(CommConstants.PREFERENCE_DOWNLOAD_TIMEOUT);
        if (timeoutPref == null || timeoutPref.trim().length() == 0) {
            return CommConstants.DEFAULT_DOWNLOAD_TIMEOUT;
        } else {
            try {
                // Whitespace is trimmed only for the emptiness test, so " 5000" fails to parse and
                // yields the default.
                return Integer.parseInt(timeoutPref);
            } catch (NumberFormatException nfe) {
                return CommConstants.DEFAULT_DOWNLOAD_TIMEOUT;
            }
        }
    }
    
    public static int getExecutionTimeout() {
        String timeoutPref = PlatformUI.getPreferenceStore().getString(CommConstants.PREFERENCE_EXECUTION_TIMEOUT);
        if (timeoutPref == null || timeoutPref.trim().length() == 0) {
            return CommConstants.DEFAULT_EXECUTION_TIMEOUT;
        } else {
            try {
                return Integer.parseInt(timeoutPref);
            } catch (NumberFormatException nfe) {
                return CommConstants.DEFAULT_EXECUTION_TIMEOUT;
            }
        }
    }
}
