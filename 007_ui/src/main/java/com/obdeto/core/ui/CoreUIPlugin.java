/*
 * Keeps the most recently constructed instance in a static field so other UI code can reach it
 * through getDefault.
 */
package com.obdeto.core.ui;

import com.obdeto.core.alpha.core.ObdeToUIPlugin;

public class CoreUIPlugin extends ObdeToUIPlugin
{
    private static CoreUIPlugin fPlugin;

    /**
     * The constructor.
     */
    public CoreUIPlugin()
    {
        fPlugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static CoreUIPlugin getDefault()
    {
        return fPlugin;
    }
}
