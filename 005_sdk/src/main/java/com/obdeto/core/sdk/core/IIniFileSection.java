package com.obdeto.core.sdk.core;

import com.obdeto.core.data.IIdItem;
import com.obdeto.core.data.INamedItem;

/**
 * getValues and getValue return clones. removeValue takes a regular expression, so a tag with
 * characters like "." or "*" can match and remove more than one value.
 */
public interface IIniFileSection extends INamedItem, IIdItem {
	
	/**
	 * Get the name of the section
	 */
	public String getName();
	
	/*
	 * Set the name of the section
	 */
	public void setName(String name);
	
	/*
	 * Get a clone of the values
	 */
	public IIniFileValue[] getValues();

	/*
	 * Get a clone of one value
	 */
	public IIniFileValue getValue(String tag);
	
	/*
	 * Add a tag/value pair
	 */
	public void addValue(IIniFileValue value);
	
	/** 
	 * Determines if the specified key exists for this section
	 * @param key The key to check for 
	 * @return <code>true</code> if the key exists, <code>false</code> if it does not.
	 */
	public boolean hasValue(String key);
	
	/**
	 * Remove a item value
	 *
	 * @param tag the name of the item value to remove. This may be a regular expression.
	 * @return true if successful, false otherwise
	 */
	public boolean removeValue(String tag);
	
	/**
	 * Remove all values
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean removeAllValues();
	
	/*
	 * @see com.obdeto.core.data.IIdItem#getId()
	 */
	public Object getId();
}
