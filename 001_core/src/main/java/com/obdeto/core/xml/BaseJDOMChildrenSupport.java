package com.obdeto.core.xml;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This is a specialized subclass of JDOMObject, and is the base class used in implementing
 * JDOMChildren classes for this package.  It maintains an in memory collection of JDOMObject
 * children objects.  These children objects are represented in the XML structure as sub
 * elements of this one.  The collection may be implemented as a list (which maintains the order
 * from the XML file) or as a map, which should be implemented as an override of getKey(JDOMObject)
 * which specifies the key.
 */
abstract class BaseJDOMChildrenSupport extends JDOMObject {
	
	/**
	 * Name of the direct child elements that become children; other children are ignored.
	 */
	private String subElementName;
	
	/**
	 * @param element Element to get support for.  May be null.
	 * @param subElementName Name of element this supports ie component <component id="1"/> subElementName would be "component"
	 */
	public BaseJDOMChildrenSupport(Element element, String subElementName) {
		super(element);
		this.subElementName = subElementName;
	}
	
	/**
	 * Initializes the internal list of children based on the elemnt that is passed in.
	 * 
	 * It is done this way instead of in the BaseJDOMChildrenSupport(Element) constructor
	 * so that subclasses can initialize any extra vars before other threads get a chance to 
	 * access them.
	 * 
	 * @param element
	 */
	void internalInitChildren(Element element) {
	    // A null element means there is no XML yet; the collection stays empty until
	    // internalGetElement creates one.
	    if (element != null) {
	        assert assertLock();

	        List children = element.getChildren(this.subElementName);
	        Iterator it = children.iterator();
			while(it.hasNext()) {
				Element current = (Element)it.next();
				
				// Gets the jdom object attached to this element
				JDOMObject child = createChild(current);
				internalAdd(child);
			}
	    }
	}
    
    /**
     * Gets the number of children which would be in the model
     * if model is created from element.  This is not the same as the
     * number of children in the children element (since may not be valid)
     * or the number of children in the child classes representation
     * (external modifications to element may occur).
     * 
     * @param element The element that this class represents.
     * 
     * @return The number of childrent element has.
     */
    int internalSizeFromElement(Element element) {
        // No element means zero children; the constructors use this count to size the collection.
        if (element == null) {
            return 0;
        }
        assert assertLock();
        java.util.List children = element.getChildren(this.subElementName);
        
        return children.size();
    }
	
	/**
	 * Gets the children element of this, creating it if necesary.
	 * 
	 * @return
	 */
	Element internalGetElement() {
		// While the element is null the lock is this object. After resetElement the lock becomes
		// the new element's document or root, so the caller must not already hold a lock.
		assert(!enforceLocks() || !Thread.holdsLock(getLock()));
		synchronized(getLock()) {
			Element ret = getElement();
			if(ret == null) {
				// Created lazily, so an object built from a null element gains XML only when a
				// child is first added.
				ret = createGroupElement();
				resetElement(ret);
			}
			return ret;
		}
	}
	
	/**
	 * Gets the name of the sub elements that represent the contents of this container
	 * 
	 * @return
	 */
	protected String getSubElementName() {
		return subElementName;
	}
	
	/**
	 * Given a element, returns a JDOMObject Element.  May return null if it is not a valid child
	 * 
	 * @param element
	 * @return
	 */
	protected abstract JDOMObject createChild(Element element);
	
	
	/**
	 * Creates the container element that represents this class.
	 * 
	 * @return
	 */
	protected abstract Element createGroupElement();
	
	
	/**
	 * Subclasses can return a typed array so getChildrenAsArray yields that component type.
	 */
	protected Object[] newChildArray(int size) {
		return new Object[size];
	}
	
	/**
	 * Gets the collection that the children are stored in
	 * JDOMObjects.
	 * 
	 * @return
	 */
	abstract Collection internalGetCollection();
		
	abstract void internalAdd(JDOMObject obj);
		
	abstract boolean internalRemove(JDOMObject obj);

	/**
	 * Removes the given child from this element.
	 * This cannot be undone unless the
	 * Element that created it is still around, in
	 * which case a new JDOMObject will have to
	 * be created instead.  This removes the object
	 * from memory and updates the XML.
	 * 
	 * @param obj
	 * 
	 * @return true if it was successfully removed,
	 * false if it was not present.
	 */
	public boolean removeChild(JDOMObject obj) {
		synchronized(getLock()) {
			Element parentEl = getElement();
			
			if(parentEl == null) {
				return false;
			}
			
			// The XML is changed first. The in-memory collection is changed only if the element
			// really was a child, which keeps the two in step.
			boolean ret = parentEl.removeContent(obj.getElement());
			if(ret) {
				boolean removed = internalRemove(obj);
				assert(removed);
			}
			
			return ret;
		}
	}
	
	/**
	 * @return Array of JDOMObjects that are children of this
	 */
	public Object[] getChildrenAsArray() {
		synchronized(getLock()) {
			Collection collect = internalGetCollection();
			// Copied under the lock, so callers get a snapshot that later changes do not affect.
			Object[] ret = newChildArray(collect.size());
			return collect.toArray(ret);
		}
	}
	
	
	/**
	 * @return The number of children element has.
	 */
	public int size() {
        synchronized(getLock()) {
            return internalGetCollection().size();
        }
	}
}
