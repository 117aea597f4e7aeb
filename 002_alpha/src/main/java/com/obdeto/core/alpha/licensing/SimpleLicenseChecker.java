package com.obdeto.core.alpha.licensing;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The licence checker of this installation. It has no licence to hand out, so
 * it refuses every checkout.
 */
public class SimpleLicenseChecker implements LicenseChecker
{
    public TimeStormLicense checkoutLicense(Plugin plugin)
    {
        String name = plugin.getBundle() != null ? plugin.getBundle()
                .getSymbolicName() : plugin.getClass().getName();
        TimeStormLicense license = new TimeStormLicense(plugin, false, "no license is installed", //$NON-NLS-1$
                "No license is available for " + name //$NON-NLS-1$
                        + ". This installation has no license server and no license file, "  //$NON-NLS-1$
                        + "so the licensed features of the plug-in stay disabled."); //$NON-NLS-1$
        // The refusal goes to the plug-in's log, where the user can see why features are disabled.
        plugin.getLog().log(new Status(IStatus.WARNING, name, license.getFullErrorMessage()));
        return license;
    }

    public void checkinLicense(TimeStormLicense license, Plugin plugin)
    {
        // Nothing was handed out, so nothing is taken back.
    }
}
