package com.obdeto.core.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Specialized subclass of BaseJDOMChildrenSupport that stores the children in a Map, not a list
 */
public abstract class JDOMChildrenMapSupport extends BaseJDOMChildrenSupport {
	/**
	 * Capacity is the child count divided by this factor, rounded up. For example, 6 children give
	 * capacity 8 and a resize threshold of 6, so initial loading never rehashes.
	 */
	private final static double LOAD_FACTOR = .75;
	private final static double INVERSE_LOAD_FACTOR = 1/LOAD_FACTOR;
	private Map children;
	/**
	 * Children that stay in the XML but are left out of getChild and the collection. They use the
	 * same keys as children, so addChild can restore them.
	 */
	private Map hidden;

	
	
	/**
	 * This constructors uses the underlying XML Document
	 * provided to create an internal structure of JDOMObjects.
	 * 
	 * @param element
	 * @param subElementName
	 */
	public JDOMChildrenMapSupport(Element element, String subElementName) {
		super(element, subElementName);
		
		// There is already error checking if element == null
		// so we do not worry about NPEs.
		
		// Make sure that the number of buckets is sufficient
		// so that it does not need to be rehashed 
		this.children = new HashMap(
		        (int)Math.ceil(
		                internalSizeFromElement(element) * INVERSE_LOAD_FACTOR),
		        (float)LOAD_FACTOR);
		
		hidden = new HashMap();
		
		// It is done this way instead of in the JDOMObject(Element)
		// constructor so that subclasses can initialize any extra vars
		// before other threads get a chance to access them.
		internalInitChildren(element);
	}
	
	
	/**
	 * Uses the given map to store the children.
	 * 
	 * @param element
	 * @param subElementName
	 * @param map
	 */
	public JDOMChildrenMapSupport(Element element, String subElementName, Map map) {
		super(element, subElementName);
		this.children = map;
		hidden = new HashMap();
		// The supplied map is used as given; it is neither presized nor cleared.
		internalInitChildren(element);
	}
	
	
	/**
	 * Creates a JDOMObject (as a child) based on element. If key == null, the entire object should
	 * be newly created.  If key != null, it will be the key of the Map it is going to
	 * be added to.  If possible, it should be created based on the key if possible.
	 * For example, this could relate to the id of the object.
	 * NOTE that if key != null, the JDOMObject should NOT be added to the Map, or local children
	 * support will fail.  It will be done automatically 
	 * 
	 * @param element
	 * @param key May be null if a new object is going to be created;  this should be constructed
	 * from this otherwise
	 * @return
	 */
	protected abstract JDOMObject createChild(Element element, Object key);
	
	/**
	 * Gets what the key of obj should be in the Map
	 * 
	 * @param obj
	 * @return
	 */
	protected abstract Object getKey(JDOMObject obj);
	
	
	protected Object[] newKeyArray(int size) {
		return new Object[size];
	}
	
	/**
	 * Gets an array copy of the the keys of the map
	 * 
	 * @return
	 */
	public Object[] getKeysAsArray() {
		synchronized(getLock()) {
			Object[] ret = newKeyArray(children.size());
			
			// Returning children.keySet() causes concurrency
			// issues, so we copy elements into a new array
			
			return children.keySet().toArray(ret);
		}
	}
	
	
	
	
	/**
	 * Adds a child with key key to the model and the XML.
	 * If the object with the given key was previously hidden
	 * by removeChild, it is restored instead.
	 * 
	 * @param key The key of the object to add.
	 * 
	 * @return The JDOMObject that represents the entry.
	 */
	public JDOMObject addChild(Object key) {
		// Fetched before locking, because creating the group element changes which object getLock
		// returns.
		Element element = internalGetElement();
		synchronized(getLock()) {
			JDOMObject ret = (JDOMObject)hidden.get(key);
			if(ret != null) {
				// A hidden child is restored with its existing object and element, not recreated.
				unhide(ret);
				hidden.remove(key);
				children.put(key, ret);
			}
			else {
			    // ret is null
    			Element newEl = new Element(getSubElementName());
    			// createChild must not add the object to the map; internalAdd does that below
    			// using getKey.
    			ret = createChild(newEl, key);
    			element.addContent(newEl);
    			internalAdd(ret);
			}
			return ret;
		}
	}
	
	/**
	 * Gets the child with the specified key
	 * 
	 * @param key
	 * @return The JDOMObject that has the key key.  May be null if no child is associated with that key
	 */
	public JDOMObject getChild(Object key) {
		synchronized(getLock()) {
			return (JDOMObject)children.get(key);
		}
	}
	
	/**
	 * Removes a child by its key.
	 * This removes the object from memory and
     * XML.
	 * 
	 * @param key
	 * 
	 * @return true if it was successfully removed or
	 * no child has that key, false if it could not be removed.
	 */
	public boolean removeChildByKey(Object key) {
		synchronized(getLock()) {
			// An absent key gives null, which removeChild reports as true.
			JDOMObject obj = getChild(key);
			return removeChild(obj);
		}
	}
	
	/**
	 * Very specialized method override which will attempt to hide the JDOMObject
	 * if an implementer overrides hide()
	 */
	public boolean removeChild(JDOMObject obj) {
	    synchronized(getLock()) {
	        if(obj == null) {
	            return true;
	        }
	        Object key = getKey(obj);
	        // Only the exact object currently stored under its key can be removed; any other
	        // object returns false.
	        if(checkRemove(obj, key) == false) {
	            // Object was not valid
	            return false;
	        }
	        // When hide succeeds, the element stays in the XML and the object moves to hidden.
	        // Otherwise it is removed from both the XML and the map.
	        boolean didHide = hide(obj);
	        if(didHide) {
	            // Did hide the entry, so do
	            // the same actions as super.removeChild(),
	            // just a different arrangement
	            children.remove(key);
	            hidden.put(key, obj);
	            return true;
	            
	        }
	        else {
	            return super.removeChild(obj);
	        }
	            
	    }
	}
	
	/**
	 * @see BaseJDOMChildrenSupport#internalAdd(JDOMObject)
	 */
	void internalAdd(JDOMObject obj) {
		assert assertLock();
		
		// Objects that are not visible go straight to hidden, so addChild with their key restores
		// them through unhide.
		boolean visible = isVisible(obj);
		if(visible) {
		    children.put(getKey(obj), obj);
		}
		else {
		    hidden.put(getKey(obj), obj);
		}
	}
	
	
	private boolean checkRemove(JDOMObject obj, Object key) {
	    assert assertLock();
        if(obj != this.children.get(key)) {
            return false;
        }
        else {
            return true;
        }
	}
	
	
	/**
	 * @see BaseJDOMChildrenSupport#internalRemove(JDOMObject)
	 */
	boolean internalRemove(JDOMObject obj) {
	    assert assertLock();
        Object key = getKey(obj);
        // The key is recomputed with getKey, so it must match the key used when the object was
        // added.
        Object removed = children.remove(key);
        assert(removed != null);
        
        return true;
	}
	
	/**
	 * @see BaseJDOMChildrenSupport#internalGetCollection()
	 */
	Collection internalGetCollection() {
	    assert assertLock();
		// Live view of the map values; callers must hold the lock while they use it.
		return this.children.values();
	}
	
	/**
	 * Indicates if this JDOMObject should be visible by default.
	 * This is set to true.
	 * Only override this if
	 * hide() is overriden as well
	 * @param obj
	 * @return
	 */
	protected boolean isVisible(JDOMObject obj) {
	    return true;
	}
	
	/**
	 * Attempts to hide the JDOMObject
	 * This is set to not do anything
	 * Only override this if
	 * unhide() is overriden as well
	 * 
	 * @param obj
	 * @return Whether it did hide the object
	 */
	protected boolean hide(JDOMObject obj) {
	    // This must not remove obj
	    // from the map or it will
	    // fail
	    return false;
	}
	
	/**
	 * Unhides a hidden element.
	 * This is set to do not thing,
	 * as it should only occur if 
	 * hide() has been overriden to
	 * do something. 
	 * @param obj
	 */
	protected void unhide(JDOMObject obj) {
	    // Reached only when addChild finds a hidden key, which happens only if isVisible or hide
	    // has been overridden.
	    assert(false);
	}
}
