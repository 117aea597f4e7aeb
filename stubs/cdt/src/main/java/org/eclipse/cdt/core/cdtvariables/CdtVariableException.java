/*
 * Stand-in for CDT's org.eclipse.cdt.core.cdtvariables.CdtVariableException (a build variable
 * that cannot be resolved).
 */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CdtVariableException extends CoreException
{
    private static final long serialVersionUID = 1L;

    public CdtVariableException(IStatus status)
    {
        super(status);
    }
}
