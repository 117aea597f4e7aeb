package com.obdeto.core.sdk.internal;

import com.obdeto.core.sdk.core.IIniFileValue;

/** **********************************************************
 * Holds tag/value pairs found in an ini file of
 * the format:
 * <p>
 * [section]
 * tag=value
 * <p>
 *************************************************************/
public class IniFileValue implements IIniFileValue {

	private String m_strTag;
	private String m_strValue;


/** ************************************************************
 * Constructor
 * @param tag -  tag name string
 * @param value -  tag value
 ***************************************************************/
	public IniFileValue(String tag, String value) {
		// Null arguments are ignored and leave the field null, which toString then prints as
		// "null".
		setTag(tag);
		setValue(value);
	}


/** ************************************************************
 * Gets the tag or name part of the name = value pair.
 * @param void
 * @return the tag
 ***************************************************************/
	public String getTag() {
		return(m_strTag);
	}


/** ************************************************************
 * Sets the tag or name part of the name = value pair.
 * A null tag is ignored.
* @param tag - value to add
 * @return void
 ***************************************************************/
	public void setTag(String tag) {
		// Changing the tag of a value already held by a section does not move it under the new
		// key.
		if(tag != null) {
			m_strTag = tag;
		}
	}


/** ************************************************************
 * Gets the value part of the name = value pair.
 * @param void
 * @return the value
 * @see parseFile() function
 ***************************************************************/
	public String getValue() {
		return m_strValue;
	}


/** ************************************************************
 * Sets the value part of the name = value pair.
 * A null value is ignored.
* @param value - value to add
 * @return void
 * @see parseFile() function
 ***************************************************************/
	public void setValue(String value) {
		if(value != null) {
			m_strValue = value;
		}
	}


/** ************************************************************
 * Prints the tag value data as a string.
 * @param void
 * @return returns formated tag value data
 * @see parseFile() function
 ***************************************************************/
	public String toString() {
		// Nothing is escaped. Tag "a" with value "b=c" prints "a=b=c", which IniFile parses back
		// as tag "a=b" and value "c".
		return(m_strTag +"="+m_strValue);
	}
}
