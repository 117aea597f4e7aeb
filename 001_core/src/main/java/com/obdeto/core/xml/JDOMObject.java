package com.obdeto.core.xml;

import com.obdeto.core.data.DataParser;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Parent;

/**
 * An Object that represents an Element within a Document.  
 * 
 * It is considered "locking" to the library, as all methods should
 * first obtain the lock and release it before returning.
 */
public class JDOMObject {

    /** The element that represents this object */
    private Element element;
    
    /**
     * Constructs a JDOMObject Element.
     * 
     * @param element
     */
    public JDOMObject(Element element) {
        this.element = element;
    }
    
    /** Gets the lock that this object must be locked upon.
     * This is determined by the parent document if it has been
     * associated with one, and if not it is determined by the topmost
     * parent element, and if element is null the JDOMObject
     * itself.  This means that the lock may change.  Calling this
     * also does not acquire the lock, it merely returns the object
     * to lock upon.
     * 
     * @return The object to lock on.
     */
    public Object getLock() {
        // Without an element the object locks on itself; resetElement relies on this.
        if(element == null) {
            return this;
        }
    
        // Objects in one document share the document as their lock.
        Document doc = element.getDocument();
        if(doc != null) {
            return doc;
        }
        
        // A detached tree locks on its topmost element, so every element under a detached root
        // shares that root's lock. Attaching the root to a document later moves the lock to the
        // document.
        Element current = element;
        while(true) {
            Parent parent = current.getParent();
            if(parent instanceof Element) {
                current = (Element)parent;
            }
            else {
                return current;
            }
        }
    }
    
    /**
     * Asserts that encapsulating object has copy of lock
     * @return
     */
    protected boolean assertLock() {
        // With enforcement off, every assert on assertLock passes without checking anything.
        if(enforceLocks()) {
            return Thread.holdsLock(getLock());
        }
        else {
            return true;
        }
    }
    
    /**
     * Indiates if locks should be enforced for this object
     * 
     * @return
     */
    protected boolean enforceLocks() {
        // Default behavior for locks is false
        return false;
    }
   
    /**
     * Indicates the JDOM Element that represents this JDOMObject.
     * 
     * @return The element that represents this JDOMObject.
     */
    protected Element getElement() {
        // When locks are enforced, callers must already hold getLock().
        assert(assertLock());
        return element;
    }
    
    /**
     * IMPORTANT FUNCTION, it should never automatically be allowed to be called
     * from outside.
     * 
     * Resets the underlying XML Element to element.  Checks certain asserts to
     * ensure that this is not done unexpectedly.  The calling function should
     * call assert(this.element == null);
     * assert(getLock() == this);
     * 
     * @param element
     */
    void resetElement(Element element) {
        assert(this.element == null);
        // Valid only while the element is null, which means the lock is this object. Once the
        // element is set, the lock moves to the element's document or root.
        assert(getLock() == this);
        assert(assertLock());
        
        this.element = element;
    }
    
    /**
     * Gets the child with the name name.
     * 
     * @param name
     * @return
     */
    protected Element getChildElement(String name) {
        synchronized(getLock()) {
            // Requires a non-null element.
            return element.getChild(name);
        }        
    }
    
    public Element newChildElement(String name) {
        // The lock is this object only when the element is null, so this asserts that an element
        // exists.
        assert(getLock() != this);
        
        synchronized(getLock()) {
            Element ret = new Element(name);
            element.addContent(ret);
            return ret;
        }
    }
    
    /**
     * Gets the text of the child with the name name.
     * If there is no child in the file
     * with this name, this will return null.  
     * 
     * @param name The name of the child to get.
     * 
     * @return The value of the child.
     */
    protected String getElementText(String name) {
        assert(getLock() != this);
        
        synchronized(getLock()) {
            // Text is trimmed, as whitespace obviously does
            // not count towards whether it is a number or not
            return element.getChildTextTrim(name);
        }
        
    }
    
    /**
     * Sets the trimmed value as the text of child.
     * 
     * @param child The element to set the text of.
     * @param value What you want the new text to be.
     */
    public static void setElementText(Element child, String value) {
        // Make sure the text to write (ie Number.toString()
        // can be properly read
        value = value.trim();
        // Whitespace was trimmed above, so " 42 " is stored as "42". A null value fails at trim.
        child.setText(value);
    }
    
    /**
     * Same as setElementText(Element child, String value) but
     * it uses the child with the specified name, creating it
     * if needed.
     * 
     * @param name The name of the child to set.
     * @param value If null, the child will be deleted if it exists.
     */
    protected void setElementText(String name, String value) {
        assert(getLock() != this);
        
        synchronized(getLock()) {
            if(value == null) {
                // JDOM's removeChild removes only the first child with that name.
                element.removeChild(name);
            }
            else {
                // Reuses the first child with that name and creates one only if none exists.
                Element child = element.getChild(name);
                if(child == null) {
                    child = new Element(name);
                    element.addContent(child);
                }
                setElementText(child, value);
            }
        }
    }
    
    /**
     * Gets the element with name name as a boolean
     * 
     * @param name
     * @param defaultValue The value to return if it can't be converted
     * @return The value of the element as a boolean, or defaultValue if it can't be parsed as one
     */
    protected boolean getElementAsBoolean(String name, boolean defaultValue) {
        // A missing child gives null text, which is passed to DataParser together with the
        // default.
        return DataParser.parseBoolean(
                getElementText(name), defaultValue);
    }
    
    /**
     * Sets the element with name name as a boolean
     * 
     * @param name
     * @param value
     */
    protected void setElementAsBoolean(String name, boolean value) {
        setElementText(name, Boolean.toString(value));
    }
    
    /**
     * Gets the element with name name as a int
     * 
     * @param name
     * @param defaultValue The value to return if it can't be converted
     * @return The value of the element as a int, or defaultValue if it can't be parsed as one
     */
    protected int getElementAsInt(String name, int defaultValue) {
        return DataParser.parseInt(
                getElementText(name), defaultValue);
    }
    
    /**
     * Sets the element with name name as a int
     * 
     * @param name
     * @param value
     */
    protected void setElementAsInt(String name, int value) {
        // Stored as decimal text, so -5 becomes "-5".
        setElementText(name, Integer.toString(value));
    }
    
    /**
     * Gets the element with name name as a long
     * 
     * @param name
     * @param defaultValue The value to return if it can't be converted
     * @return The value of the element as a long, or defaultValue if it can't be parsed as one
     */
    protected long getElementAsLong(String name, long defaultValue) {
        return DataParser.parseLong(
                getElementText(name), defaultValue);
    }
    
    /**
     * Sets the element with name name as a long
     * 
     * @param name
     * @param value
     */
    protected void setElementAsLong(String name, long value) {
        setElementText(name, Long.toString(value));
    }
}
