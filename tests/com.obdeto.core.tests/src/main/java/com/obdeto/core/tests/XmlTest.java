/*
 * Builds a list of item elements through JDOMChildrenSupport, serializes it with a
 * JDOMModelManager subclass, parses it again and reads typed child values back through JDOMObject
 * accessors. The same XML is then loaded as a map keyed by each item's name text. A malformed
 * document must raise a CoreException carrying the parse error code. XMLOutput must escape
 * attribute text and CDATA so that the JDK's DOM parser returns the original strings.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.xml.JDOMChildrenMapSupport;
import com.obdeto.core.xml.JDOMChildrenSupport;
import com.obdeto.core.xml.JDOMModelManager;
import com.obdeto.core.xml.JDOMObject;
import com.obdeto.core.xml.XMLInputUtil;
import com.obdeto.core.xml.XMLOutput;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.xml.sax.InputSource;

/** J3: XML models kept in JDOM documents, parsed and saved. */
public class XmlTest
{
    /**
     * Wraps one item element whose child elements name, count and on hold its values.
     */
    static class Item extends JDOMObject
    {
        Item(Element element)
        {
            super(element);
        }

        String name()
        {
            return getElementText("name");
        }

        long number(String name, long dflt)
        {
            // Picks the accessor by child name. "on" is read as a boolean and mapped to 1 or 0,
            // "long" is read as a long, and any other name as an int with the default narrowed to
            // int.
            return name.equals("on") ? (getElementAsBoolean(name, false) ? 1 : 0)
                    : name.equals("long") ? getElementAsLong(name, dflt) : getElementAsInt(name, (int) dflt);
        }

        void set(String name, int count, boolean on)
        {
            setElementText("name", name);
            setElementAsInt("count", count);
            setElementAsBoolean("on", on);
        }
    }

    static class Items extends JDOMChildrenSupport
    {
        Items(Element element)
        {
            super(element, "item");
        }

        protected JDOMObject createChild(Element element)
        {
            return new Item(element);
        }

        Element root()
        {
            return getElement();
        }

        protected Element createGroupElement()
        {
            // Supplies the container element named items that holds the item children.
            return new Element("items");
        }
    }

    static class ItemMap extends JDOMChildrenMapSupport
    {
        ItemMap(Element element)
        {
            super(element, "item");
        }

        protected JDOMObject createChild(Element element, Object key)
        {
            Item item = new Item(element);
            // A key is given only when the map adds a child. The new item's name is then set to
            // that key, so getKey finds it again. Items made from parsed elements keep their text
            // as read.
            if (key != null)
                item.set((String) key, 0, false);
            return item;
        }

        protected JDOMObject createChild(Element element)
        {
            return createChild(element, null);
        }

        protected Object getKey(JDOMObject obj)
        {
            // The key is the name child's text. A parsed list of items therefore maps by name, and
            // two items with the same name would share a key.
            return ((Item) obj).name();
        }

        protected Element createGroupElement()
        {
            return new Element("items");
        }
    }

    static class Manager extends JDOMModelManager
    {
        Document read(String xml) throws CoreException
        {
            // The second argument is null, and the parser's failure surfaces as the CoreException
            // checked in parseErrorGivesReadableStatus.
            return parse(new InputSource(new StringReader(xml)), null);
        }

        String write(Document doc) throws CoreException
        {
            StringWriter out = new StringWriter();
            serialize(doc, out);
            return out.toString();
        }
    }

    @Test
    public void modelSurvivesSaveAndParse() throws Exception
    {
        Items items = new Items(null);
        ((Item) items.addChild()).set(" a & <b> ", 42, true);
        ((Item) items.addChild()).set("second", -5, false);
        Manager manager = new Manager();
        String xml = manager.write(new Document(items.root()));

        Items back = new Items(manager.read(xml).getRootElement());
        assertEquals(2, back.size());
        Item first = (Item) back.getChildrenAsArray()[0];
        assertEquals("a & <b>", first.name());
        assertEquals(42, first.number("count", 0));
        assertEquals(1, first.number("on", 0));
        // The name element's text is not a number, so the default 7 is returned.
        assertEquals(7, first.number("name", 7));
        // No long child exists, so the default 9 is returned.
        assertEquals(9L, first.number("long", 9L));
        assertTrue(back.removeChild(first));
        assertEquals(1, back.size());
        // Removing the item removes its element from the document, so the saved XML no longer
        // contains its count of 42.
        assertFalse(manager.write(back.root().getDocument()).contains("42"));

        // The earlier XML string is parsed again, so the map sees both items despite the removal
        // above.
        ItemMap map = new ItemMap(manager.read(xml).getRootElement());
        assertEquals(new HashSet<Object>(Arrays.asList("second", "a & <b>")),
                new HashSet<Object>(Arrays.asList(map.getKeysAsArray())));
        JDOMObject added = map.addChild("third");
        // Lookup by key returns the same object that addChild created.
        assertSame(added, map.getChild("third"));
        assertTrue(map.removeChildByKey("second"));
        assertNull(map.getChild("second"));
        assertEquals(2, map.size());
    }

    @Test
    public void parseErrorGivesReadableStatus()
    {
        try
        {
            // The inner item is never closed, so parsing fails.
            new Manager().read("<items><item></items>");
            fail();
        }
        catch (CoreException ex)
        {
            assertEquals(JDOMModelManager.PARSE_ERROR_CODE, ex.getStatus().getCode());
            assertEquals("The XML document could not be parsed.", ex.getStatus().getMessage());
        }
    }

    @Test
    public void xmlOutputEscapesAndReadsBack() throws Exception
    {
        StringWriter out = new StringWriter();
        XMLOutput xml = new XMLOutput(out);
        xml.xmlDecl(XMLOutput.DEFAULT_XML_VERSION, true);
        xml.startTag("toolchain", new XMLOutput.Attribute[] { new XMLOutput.Attribute("id", "say \"<hi>\" & go") });
        xml.startTag("desc");
        // The text contains "]]>", which ends a CDATA section, so reading back the same text shows
        // the writer handles it.
        xml.cdata("if (a < b && c) ]]> end");
        xml.endTag("desc");
        xml.endTag("toolchain");
        try
        {
            // A third endTag has no open tag left to match.
            xml.endTag("toolchain");
            fail();
        }
        catch (RuntimeException ex)
        {
            assertEquals("Unmatched tag: toolchain", ex.getMessage());
        }

        // An independent JDK parser reads the output back, so the escaping is checked outside the
        // writer.
        org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
        assertEquals("say \"<hi>\" & go", root.getAttribute("id"));
        assertEquals("if (a < b && c) ]]> end", XMLInputUtil.getTextData(root.getElementsByTagName("desc").item(0)).trim());
    }
}
