/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IConfiguration (a managed build
 * configuration of a project).
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IConfiguration extends IBuildObject
{
    /** The project the configuration belongs to */
    IResource getOwner();

    /** The tools whose id, or an id they derive from, is the given id */
    ITool[] getToolsBySuperClassId(String id);

    IToolChain getToolChain();

    /** Sets the value of a string option of this configuration */
    IOption setOption(IHoldsOptions parent, IOption option, String value) throws BuildException;
}
