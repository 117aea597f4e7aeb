package com.obdeto.core.alpha.licensing;

import org.eclipse.core.runtime.Plugin;

/**
 * The licence checker of this installation. It has no licence to hand out, so
 * it refuses every checkout.
 */
public class SimpleLicenseChecker implements LicenseChecker
{
    public TimeStormLicense checkoutLicense(Plugin plugin)
    {
        return new TimeStormLicense(plugin, false, "no license is installed", //$NON-NLS-1$
                "No license is available for " + plugin.getBundle().getSymbolicName() //$NON-NLS-1$
                        + ". This installation has no license server and no license file, "  //$NON-NLS-1$
                        + "so the licensed features of the plug-in stay disabled."); //$NON-NLS-1$
    }

    public void checkinLicense(TimeStormLicense license, Plugin plugin)
    {
        // Nothing was handed out, so nothing is taken back.
    }
}
