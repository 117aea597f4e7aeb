/*
 * Stand-in for CDT's project descriptor (the C settings of a project, an ICDescriptor). Plain: the
 * settings are one XML document, read from and written to the project's .cproject file:
 * <cproject> with <extension point="..." id="..."/> entries and <data id="..."> project data.
 */
package org.eclipse.cdt.internal.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDescriptor implements ICDescriptor
{
    private final IFile file;
    private final Document document;

    /** Reads the project's .cproject file, or starts empty settings if it does not exist */
    public CDescriptor(IProject project) throws CoreException
    {
        file = project.getFile(".cproject");
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            if (file.exists())
            {
                try (InputStream in = file.getContents(true))
                {
                    document = factory.newDocumentBuilder().parse(in);
                }
            }
            else
            {
                document = factory.newDocumentBuilder().newDocument();
                document.appendChild(document.createElement("cproject"));
            }
        }
        catch (CoreException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Cannot read " + file, e));
        }
    }

    public ICExtensionReference create(String extPoint, String id)
    {
        Element entry = document.createElement("extension");
        entry.setAttribute("point", extPoint);
        entry.setAttribute("id", id);
        document.getDocumentElement().appendChild(entry);
        // The reference this stub returns carries nothing, whereas CDT's reference gives the
        // extension point, its id and the extension object.
        return new ICExtensionReference()
        {
        };
    }

    public void remove(String extPoint)
    {
        for (Element entry : children("extension", "point", extPoint))
            document.getDocumentElement().removeChild(entry);
    }

    public Element getProjectData(String id)
    {
        for (Element data : children("data", "id", id))
            return data;
        Element data = document.createElement("data");
        data.setAttribute("id", id);
        document.getDocumentElement().appendChild(data);
        return data;
    }

    /** Writes the settings to the project's .cproject file */
    public void save() throws CoreException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Cannot write " + file, e));
        }
        if (file.exists())
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
        else
            file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
    }

    /** The top-level elements of that name whose attribute has the value */
    private List<Element> children(String name, String attribute, String value)
    {
        List<Element> ret = new ArrayList<Element>();
        NodeList nodes = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && node.getNodeName().equals(name)
                    && value.equals(((Element) node).getAttribute(attribute)))
                ret.add((Element) node);
        }
        return ret;
    }
}
