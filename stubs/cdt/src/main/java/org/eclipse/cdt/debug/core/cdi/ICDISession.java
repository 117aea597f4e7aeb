/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.cdi.ICDISession (a debugger session).
 */
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

public interface ICDISession
{
    ICDITarget[] getTargets();
}
