/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.ICDIDebugger (starts a debugger session for a
 * launch).
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

public interface ICDIDebugger
{
    ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor)
            throws CoreException;
}
