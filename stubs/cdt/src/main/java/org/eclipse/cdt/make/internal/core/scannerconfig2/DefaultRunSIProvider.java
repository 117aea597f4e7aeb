/*
 * Stand-in for CDT's org.eclipse.cdt.make.internal.core.scannerconfig2.DefaultRunSIProvider (a
 * scanner info provider that runs a compiler to learn its include paths and macros). Plain: it
 * holds what a provider works on; initialize() is where subclasses choose the command.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DefaultRunSIProvider
{
    /** The resource (project) whose scanner info is collected */
    protected IResource resource;

    /** The compiler that is run */
    protected IPath fCompileCommand;

    /** Prepares the run; false if the provider cannot run */
    protected boolean initialize()
    {
        return resource != null;
    }
}
