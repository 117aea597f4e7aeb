/*
 * Stand-in for CDT's debugger configuration (an ICDebugConfiguration): a debugger element of
 * extension point org.eclipse.cdt.debug.core.CDebugger, whose class attribute is the ICDIDebugger.
 */
package org.eclipse.cdt.debug.internal.core;

import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class DebugConfiguration implements ICDebugConfiguration
{
    private final IConfigurationElement element;

    public DebugConfiguration(IConfigurationElement element)
    {
        this.element = element;
    }

    public ICDIDebugger createDebugger() throws CoreException
    {
        return (ICDIDebugger) element.createExecutableExtension("class");
    }

    public String getName()
    {
        return element.getAttribute("name");
    }
}
