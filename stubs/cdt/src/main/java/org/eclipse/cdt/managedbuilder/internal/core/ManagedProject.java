/*
 * Stand-in for CDT's managed build info and managed project of a project (IManagedBuildInfo and
 * IManagedProject in one). Plain: the build info is the element <data id="buildInfo"
 * projectType="..."> of the project's C settings (.cproject), with one <configuration id="...">
 * child per configuration of the project type; the first configuration is the default.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ManagedProject implements IManagedBuildInfo, IManagedProject
{
    private final IProject project;
    private final Element data;

    public ManagedProject(IProject project, Element data)
    {
        this.project = project;
        this.data = data;
    }

    public String getId()
    {
        return project.getName();
    }

    public String getName()
    {
        return project.getName();
    }

    public IProjectType getProjectType()
    {
        return new ProjectType(BuildObject.getDefinition(data.getAttribute("projectType")));
    }

    public IConfiguration[] getConfigurations()
    {
        List<IConfigurationElement> definitions = BuildObject.children(
                BuildObject.getDefinition(data.getAttribute("projectType")), "configuration");
        IConfiguration[] ret = new IConfiguration[definitions.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = new Configuration(project, definitions.get(i), getConfigurationData(definitions.get(i).getAttribute("id")));
        return ret;
    }

    public IConfiguration getDefaultConfiguration()
    {
        return getConfigurations()[0];
    }

    public IManagedProject getManagedProject()
    {
        return this;
    }

    private Element getConfigurationData(String id)
    {
        for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && id.equals(((Element) node).getAttribute("id")))
                return (Element) node;
        Element ret = data.getOwnerDocument().createElement("configuration");
        ret.setAttribute("id", id);
        data.appendChild(ret);
        return ret;
    }
}
