/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.cdi.CDIException (an error of the debugger
 * interface).
 */
package org.eclipse.cdt.debug.core.cdi;

public class CDIException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CDIException(String message)
    {
        super(message);
    }
}
