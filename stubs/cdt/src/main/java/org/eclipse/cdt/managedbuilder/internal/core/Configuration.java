/*
 * Stand-in for CDT's managed build configuration (an IConfiguration, which here is also its own
 * ICConfigurationDescription): a configuration definition of the project's type, with the option
 * values set in this project kept as <option id="..." value="..."/> in the project's build info.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Configuration extends BuildObject implements IConfiguration, ICConfigurationDescription
{
    private final IProject project;
    private final Element data;

    public Configuration(IProject project, IConfigurationElement element, Element data)
    {
        super(null, element);
        this.project = project;
        this.data = data;
    }

    public IResource getOwner()
    {
        return project;
    }

    public IToolChain getToolChain()
    {
        return new ToolChain(this, children(element, "toolChain").get(0));
    }

    public ITool[] getToolsBySuperClassId(String id)
    {
        List<ITool> ret = new ArrayList<ITool>();
        for (Tool tool : ((ToolChain) getToolChain()).getTools())
            if (derivesFrom(tool.element, id))
                ret.add(tool);
        return ret.toArray(new ITool[ret.size()]);
    }

    public IOption setOption(IHoldsOptions parent, IOption option, String value)
    {
        Element entry = getOptionEntry(option.getId());
        if (entry == null)
        {
            entry = data.getOwnerDocument().createElement("option");
            entry.setAttribute("id", option.getId());
            data.appendChild(entry);
        }
        entry.setAttribute("value", value);
        return option;
    }

    /** The value set in this configuration for the option, or null */
    String getOptionValue(String optionId)
    {
        Element entry = getOptionEntry(optionId);
        return entry == null ? null : entry.getAttribute("value");
    }

    private Element getOptionEntry(String optionId)
    {
        for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && optionId.equals(((Element) node).getAttribute("id")))
                return (Element) node;
        return null;
    }

    /** The configurationMacroSupplier of the tool-chain, or null if it names none */
    public IConfigurationBuildMacroSupplier getMacroSupplier() throws CoreException
    {
        IConfigurationElement toolChain = declaring(children(element, "toolChain").get(0), "configurationMacroSupplier");
        if (toolChain == null)
            return null;
        return (IConfigurationBuildMacroSupplier) toolChain.createExecutableExtension("configurationMacroSupplier");
    }
}
