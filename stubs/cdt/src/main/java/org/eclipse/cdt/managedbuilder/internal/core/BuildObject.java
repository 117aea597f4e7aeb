/*
 * Stand-in for the elements of CDT's managed build model (project types, configurations,
 * tool-chains, tools, options), which are defined by extension point
 * org.eclipse.cdt.managedbuilder.core.buildDefinitions. Plain: every definition element with an id
 * can be looked up by it; "superClass" names the definition an element derives from, whose
 * attributes and children (tools, options, listOptionValue) it inherits unless it overrides them.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public abstract class BuildObject implements IBuildObject
{
    private static Map<String, IConfigurationElement> definitions;

    /** The definition this object shows */
    protected final IConfigurationElement element;

    /** The configuration whose option values apply; null outside a configuration */
    protected final Configuration configuration;

    protected BuildObject(Configuration configuration, IConfigurationElement element)
    {
        this.configuration = configuration;
        this.element = element;
    }

    public String getId()
    {
        return element.getAttribute("id");
    }

    public String getName()
    {
        return attribute(element, "name");
    }

    /** The option of this tool or tool-chain that is or derives from the id */
    public IOption getOptionBySuperClassId(String id)
    {
        for (IConfigurationElement option : children(element, "option"))
            if (derivesFrom(option, id))
                return new Option(configuration, option);
        return null;
    }

    /** The definition with that id, or null */
    public static synchronized IConfigurationElement getDefinition(String id)
    {
        if (definitions == null)
        {
            definitions = new HashMap<String, IConfigurationElement>();
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(
                    "org.eclipse.cdt.managedbuilder.core.buildDefinitions"))
                index(e);
        }
        return id == null ? null : definitions.get(id);
    }

    private static void index(IConfigurationElement e)
    {
        if (e.getAttribute("id") != null)
            definitions.put(e.getAttribute("id"), e);
        for (IConfigurationElement child : e.getChildren())
            index(child);
    }

    static IConfigurationElement superOf(IConfigurationElement e)
    {
        return getDefinition(e.getAttribute("superClass"));
    }

    /** True if the element has the id or derives from a definition that has it */
    static boolean derivesFrom(IConfigurationElement e, String id)
    {
        for (; e != null; e = superOf(e))
            if (id.equals(e.getAttribute("id")) || id.equals(e.getAttribute("superClass")))
                return true;
        return false;
    }

    /** The element that sets the attribute: e itself or the nearest definition it derives from */
    static IConfigurationElement declaring(IConfigurationElement e, String name)
    {
        for (; e != null; e = superOf(e))
            if (e.getAttribute(name) != null)
                return e;
        return null;
    }

    static String attribute(IConfigurationElement e, String name)
    {
        e = declaring(e, name);
        return e == null ? null : e.getAttribute(name);
    }

    /** The element's children of that kind, then the inherited ones none of them overrides */
    static List<IConfigurationElement> children(IConfigurationElement e, String kind)
    {
        IConfigurationElement[] own = e.getChildren(kind);
        List<IConfigurationElement> ret = new ArrayList<IConfigurationElement>(Arrays.asList(own));
        IConfigurationElement superElement = superOf(e);
        if (superElement != null)
        {
            inherited: for (IConfigurationElement child : children(superElement, kind))
            {
                for (IConfigurationElement mine : own)
                    if (child.getAttribute("id") != null && derivesFrom(mine, child.getAttribute("id")))
                        continue inherited;
                ret.add(child);
            }
        }
        return ret;
    }
}
