/*
 * Stand-in for CDT's tool-chain (an IToolChain) of a configuration: a toolChain definition with its
 * tools and its configurationMacroSupplier.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IConfigurationElement;

public class ToolChain extends BuildObject implements IToolChain
{
    public ToolChain(Configuration configuration, IConfigurationElement element)
    {
        super(configuration, element);
    }

    /**
     * Builds a new ToolChain on every call, whereas CDT's tool-chain keeps its one resolved
     * superclass.
     */
    public IToolChain getSuperClass()
    {
        IConfigurationElement superElement = superOf(element);
        return superElement == null ? null : new ToolChain(configuration, superElement);
    }

    List<Tool> getTools()
    {
        List<Tool> ret = new ArrayList<Tool>();
        for (IConfigurationElement tool : children(element, "tool"))
            ret.add(new Tool(configuration, tool));
        return ret;
    }
}
