/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IToolChain (the tool-chain of a managed
 * build configuration).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IHoldsOptions
{
    /** The tool-chain this one derives from, or null */
    IToolChain getSuperClass();
}
