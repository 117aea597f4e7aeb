/*
 * Stand-in for CDT's org.eclipse.cdt.core.ICDescriptor (the C settings of a project, kept in the
 * project's .cproject file).
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

public interface ICDescriptor
{
    /** Adds an entry of the extension point extPoint with the extension id */
    ICExtensionReference create(String extPoint, String id) throws CoreException;

    /** Removes every entry of the extension point extPoint */
    void remove(String extPoint) throws CoreException;

    /** The element holding the project data with the given id; made when missing */
    Element getProjectData(String id) throws CoreException;
}
