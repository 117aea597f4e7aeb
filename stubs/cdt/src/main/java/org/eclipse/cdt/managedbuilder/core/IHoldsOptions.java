/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IHoldsOptions (a build element with
 * options: a tool or a tool-chain).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject
{
    /** The option whose id, or an id it derives from, is the given id; null if none */
    IOption getOptionBySuperClassId(String id);
}
