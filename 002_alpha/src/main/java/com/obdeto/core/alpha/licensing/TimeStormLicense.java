package com.obdeto.core.alpha.licensing;

import org.eclipse.core.runtime.Plugin;

/**
 * The answer of a LicenseChecker to one checkout: whether the plug-in holds
 * the licence and, if not, the reason in a brief and a full form.
 */
public class TimeStormLicense
{
    private final Plugin plugin;

    private final boolean checkedOut;

    private final String briefErrorMessage;

    private final String fullErrorMessage;

    TimeStormLicense(Plugin plugin, boolean checkedOut,
            String briefErrorMessage, String fullErrorMessage)
    {
        this.plugin = plugin;
        this.checkedOut = checkedOut;
        this.briefErrorMessage = briefErrorMessage;
        this.fullErrorMessage = fullErrorMessage;
    }

    /**
     * Tells whether this licence is checked out for the given plug-in.
     */
    public boolean isCheckedOut(Plugin plugin)
    {
        return checkedOut && this.plugin == plugin;
    }

    /** One line telling why the licence is not checked out. */
    public String getBriefErrorMessage()
    {
        return briefErrorMessage;
    }

    /** The whole explanation of why the licence is not checked out. */
    public String getFullErrorMessage()
    {
        return fullErrorMessage;
    }
}
