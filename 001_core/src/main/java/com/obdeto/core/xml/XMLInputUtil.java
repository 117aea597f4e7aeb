package com.obdeto.core.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading DOM documents.
 */
public class XMLInputUtil
{
    /**
     * Returns the text of the node's text and CDATA children, joined; "" if it
     * has none.
     */
    public static String getTextData(Node node)
    {
        StringBuffer text = new StringBuffer();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            short type = children.item(i).getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
                text.append(children.item(i).getNodeValue());
        }
        return text.toString();
    }
}
