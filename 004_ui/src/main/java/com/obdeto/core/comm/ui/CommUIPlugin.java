package com.obdeto.core.comm.ui;

import com.obdeto.core.alpha.core.ObdeToUIPlugin;

/**
 * <p>This is the main plug-in class for the comm module</p>
 */
public class CommUIPlugin extends ObdeToUIPlugin {
    
    /**
     * ID of the targets menu
     */
    public static final String TARGETS_MENU_ACTION_ID = "com.obdeto.core.comm.ui.targets";
    
    /**
     * The shared instance.
     */
    private static CommUIPlugin plugin;
    
    /**
     * Constructor
     */
    public CommUIPlugin() {
        // getDefault returns null until this constructor has run; a later instance replaces the
        // stored one.
        plugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static CommUIPlugin getDefault() {
        return plugin;
    }

}
