package com.obdeto.core.xml;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

/**
 * Specialized subclass of BaseJDOMChildrenSupport that stores the children in a list, not a map
 */
public abstract class JDOMChildrenSupport extends BaseJDOMChildrenSupport {
	/**
	 * Kept in XML order. Removal is by equality and takes the first match.
	 */
	private Collection children;
	
	
	/**
	 * This constructors uses the underlying XML Document
	 * provided to create an internal structure of JDOMObjects.
	 * 
	 * @param element
	 * @param subElementName
	 */
	public JDOMChildrenSupport(Element element, String subElementName) {
		super(element, subElementName);
		
		// There is already error checking if element == null
		// so we do not worry about NPEs.
		
		this.children = new ArrayList(internalSizeFromElement(element));
		
		// It is done this way instead of in the JDOMObject(Element)
		// constructor so that subclasses can initialize any extra vars
		// before other threads get a chance to access them.
		internalInitChildren(element);
	}
	
	/**
     * Uses the given collection to store the children.
     * 
     * @param element
     * @param subElementName
     * @param collection
     */
    public JDOMChildrenSupport(Element element, String subElementName, Collection collection) {
        super(element, subElementName);
        // The supplied collection is used as given; its own ordering and duplicate rules apply.
        this.children = collection;
        internalInitChildren(element);
    }
	
	/**
	 * Creates a child with an empty JDOMObject and returns it;
	 * Note that the JDOMObject might not be in the same state as if it were constructed
	 * by an existing object.  
	 * Actually adds the Element to the document XML Tree.
	 * 
	 * @return JDOMObject that now is a child of BaseJDOMChildrenSupport
	 */
	public JDOMObject addChild() {
		// Fetched before locking, because creating the group element changes which object getLock
		// returns.
		Element element = internalGetElement();
		synchronized(getLock()) {
			Element newEl = new Element(getSubElementName());
			JDOMObject ret = createChild(newEl);
			// Appended last, so a new child follows the existing ones in both the XML and the
			// collection.
			element.addContent(newEl);
			internalAdd(ret);
		
			return ret;
		}
	}
	
	
	/**
	 * @see BaseJDOMChildrenSupport#internalAdd(JDOMObject)
	 */
	void internalAdd(JDOMObject obj) {
		assert assertLock();
	
		children.add(obj);
	}
	
	/**
	 * @see BaseJDOMChildrenSupport#internalRemove(JDOMObject)
	 */
	boolean internalRemove(JDOMObject obj) {	    
		assert assertLock();
		return children.remove(obj);
	}
	
	/**
	 * @see BaseJDOMChildrenSupport#internalGetCollection()
	 */
	Collection internalGetCollection() {	    
		// Returns the live collection without a lock assertion, so callers must synchronize on
		// getLock themselves.
		return children;
	}
	
	
}
