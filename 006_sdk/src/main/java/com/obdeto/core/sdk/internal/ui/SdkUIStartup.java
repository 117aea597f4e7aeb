package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.sdk.ui.SdkUIPlugin;

import org.eclipse.ui.IStartup;

/**
 * Early-startup entry of this plug-in. The workbench makes a new object of the startup class it
 * is given, so naming SdkUIPlugin there would make a second plug-in object that replaces the
 * started one as the default. Loading this class starts the bundle instead, and the one
 * SdkUIPlugin then reports the toolchain errors.
 */
public class SdkUIStartup implements IStartup
{
    public void earlyStartup()
    {
        SdkUIPlugin.getDefault().earlyStartup();
    }
}
