/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported (the class a
 * tool-chain definition names in isToolChainSupported; a tool-chain it refuses is not offered).
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.PluginVersionIdentifier;

public interface IManagedIsToolChainSupported
{
    boolean isSupported(IToolChain toolChain, PluginVersionIdentifier version, String instance);
}
