/*
 * Stand-in for CDT's org.eclipse.cdt.make.core.IMakeTarget (a named make goal of a container).
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

public interface IMakeTarget
{
    /** Build attribute holding the goal handed to make */
    String BUILD_TARGET = "org.eclipse.cdt.make.core.build.target";

    void setBuildAttribute(String name, String value) throws CoreException;
}
