package com.obdeto.core.alpha.licensing;

import org.eclipse.core.runtime.Plugin;

/**
 * Hands out and takes back the licences of the ObdeTo plug-ins. Each plug-in
 * checks out its licence when it starts and checks it in when it stops.
 */
public interface LicenseChecker
{
    /**
     * Checks out a licence for the plug-in. Never returns null: a refused
     * checkout gives a licence that is not checked out and tells why.
     */
    public TimeStormLicense checkoutLicense(Plugin plugin);

    /**
     * Gives back a licence that was checked out for the plug-in.
     */
    public void checkinLicense(TimeStormLicense license, Plugin plugin);
}
