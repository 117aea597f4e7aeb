package com.obdeto.core.sdk.core;

/**
 * One tag/value pair. The tag is the key that hasValue and getValue look up in a section.
 */
public interface IIniFileValue {
	
	/**
	 * Get the tag for this value
	 */
	public String getTag();
	
	/*
	 * Set the tag of the value
	 */
	public void setTag(String tag);
	
	/*
	 * Get the value of the value
	 */
	public String getValue();

	/*
	 * Set the value of the value
	 */
	public void setValue(String value);
}
