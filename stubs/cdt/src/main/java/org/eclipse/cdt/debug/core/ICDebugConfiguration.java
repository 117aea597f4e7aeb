/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.ICDebugConfiguration (a debugger registered with
 * extension point org.eclipse.cdt.debug.core.CDebugger).
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;

public interface ICDebugConfiguration
{
    ICDIDebugger createDebugger() throws CoreException;

    String getName();
}
