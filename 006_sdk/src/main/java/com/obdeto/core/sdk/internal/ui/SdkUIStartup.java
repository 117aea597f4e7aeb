package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.sdk.ui.SdkUIPlugin;

import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * Registered as the org.eclipse.ui.startup class. Loading this class starts the bundle, and the
 * workbench then runs earlyStartup on the started plug-in itself, so no second SdkUIPlugin is
 * made.
 */
public class SdkUIStartup implements IExecutableExtensionFactory
{
    public Object create()
    {
        return SdkUIPlugin.getDefault();
    }
}
