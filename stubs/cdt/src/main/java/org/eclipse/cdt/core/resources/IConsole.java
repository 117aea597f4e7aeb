/*
 * Stand-in for CDT's org.eclipse.cdt.core.resources.IConsole (a build console of a project).
 */
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IConsole
{
    /** Makes the console ready for output of the given project */
    void start(IProject project);

    /** The stream that build output is written to */
    ConsoleOutputStream getOutputStream() throws CoreException;
}
