/*
 * Stand-in for CDT's tool (an ITool) of a configuration's tool-chain: a tool definition with its
 * options.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;

public class Tool extends BuildObject implements ITool
{
    public Tool(Configuration configuration, IConfigurationElement element)
    {
        super(configuration, element);
    }
}
