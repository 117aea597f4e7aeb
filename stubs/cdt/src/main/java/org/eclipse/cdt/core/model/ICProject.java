/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.ICProject (a C project of the C model).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject
{
    IProject getProject();
}
