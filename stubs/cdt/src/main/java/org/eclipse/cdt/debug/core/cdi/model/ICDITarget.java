/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.cdi.model.ICDITarget (the program a debugger
 * session controls). Besides the runtime options the project sets, it has the few controls the
 * stand-in debug model uses: start (CDIDebugModel) and terminate (the Debug view).
 */
package org.eclipse.cdt.debug.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;

public interface ICDITarget
{
    ICDIRuntimeOptions getRuntimeOptions();

    /** Sets a breakpoint that is removed when first hit */
    void setTemporaryBreakpoint(String location) throws CDIException;

    void resume() throws CDIException;

    /** Ends the session */
    void terminate() throws CDIException;

    boolean isTerminated();
}
