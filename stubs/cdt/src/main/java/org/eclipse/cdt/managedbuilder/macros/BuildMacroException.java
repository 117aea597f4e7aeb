/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.macros.BuildMacroException (a build macro that
 * cannot be resolved).
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.core.runtime.IStatus;

public class BuildMacroException extends CdtVariableException
{
    private static final long serialVersionUID = 1L;

    public BuildMacroException(IStatus status)
    {
        super(status);
    }
}
