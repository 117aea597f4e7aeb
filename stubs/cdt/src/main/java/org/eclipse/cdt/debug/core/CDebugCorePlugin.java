/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.CDebugCorePlugin (the CDT debug plug-in object).
 * Plain: one shared instance; the common source lookup director has no containers; debuggers are
 * read from extension point org.eclipse.cdt.debug.core.CDebugger.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.debug.internal.core.DebugConfiguration;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CDebugCorePlugin
{
    private static final CDebugCorePlugin INSTANCE = new CDebugCorePlugin();

    private CSourceLookupDirector commonSourceLookupDirector;

    public static CDebugCorePlugin getDefault()
    {
        return INSTANCE;
    }

    public synchronized CSourceLookupDirector getCommonSourceLookupDirector()
    {
        if (commonSourceLookupDirector == null)
            commonSourceLookupDirector = new CSourceLookupDirector();
        return commonSourceLookupDirector;
    }

    /** The debugger registered with that id, or null */
    public ICDebugConfiguration getDebugConfiguration(String id)
    {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.eclipse.cdt.debug.core.CDebugger"))
            if (element.getAttribute("id").equals(id))
                return new DebugConfiguration(element);
        return null;
    }
}
