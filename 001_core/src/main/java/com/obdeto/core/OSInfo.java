package com.obdeto.core;

/**
 * Facts about the host operating system.
 */
public class OSInfo
{
    /** True when running on Windows */
    public static boolean isWindows()
    {
        return System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
