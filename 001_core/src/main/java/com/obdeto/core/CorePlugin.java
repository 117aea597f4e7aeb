package com.obdeto.core;

import com.obdeto.core.alpha.core.ObdeToPlugin;

/**
 * Plugin of the ObdeTo core: files, processes, resources and XML models.
 */
public class CorePlugin extends ObdeToPlugin
{
    // The shared instance.
    private static CorePlugin fPlugin;

    /**
     * The constructor.
     */
    public CorePlugin()
    {
        fPlugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static CorePlugin getDefault()
    {
        return fPlugin;
    }
}
