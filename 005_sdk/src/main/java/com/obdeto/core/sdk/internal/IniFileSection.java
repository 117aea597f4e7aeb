package com.obdeto.core.sdk.internal;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.core.IIniFileSection;
import com.obdeto.core.sdk.core.IIniFileValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/** ********************************************************
 * This class holds the data from a section stored in an ini file. <br>
 * Sections contain data in format:
 * <p>
 * <section name>
 * tag=value
 * tag=value
 * <p>
 *********************************************************/
public class IniFileSection implements IIniFileSection {

	/**
	 * Values are keyed by their tag, case-sensitively. HashMap order means getValues and toString
	 * do not follow the file order.
	 */
	private Map			m_mapValues;
	private String		m_strSectionName;
	private StringId	m_ident;

	/** ****************************************************
	 * Constructor
	 * @param sectionName - name of the section
	 * @see parseFile() function
	 *******************************************************/
		public IniFileSection(String sectionName) {
			m_mapValues = new HashMap();
			// A null name is ignored, which leaves getName returning null.
			setName(sectionName);
			// Create a new unique name Id objects
			m_ident = new StringId();
		}


	/** ****************************************************
	 * Returns name of the section.
	 * @param void
	 * @return returns name od section. Returns null if none.
	 *******************************************************/
		public String getName() {
			return(m_strSectionName);
		}


	/** ****************************************************
	 * Sets the name of the section. A null name is ignored.
	 * @param name - name of from for this section
	 * @return void
	 * @see parseFile() function
	 *******************************************************/
		public void setName(String name) {
			if(name != null) {
				m_strSectionName = name;
			}
		}


	/** ****************************************************
	 * Gets an array of values for this section.
	 * @param void
	 * @return returns array of values for section.
	 * @see parseFile() function
	 *******************************************************/
		public IIniFileValue[] getValues() {
			Assert.isNotNull(m_mapValues);
			return (IIniFileValue[])m_mapValues.values().toArray(new IIniFileValue[m_mapValues.size()]);
		}


	/** ****************************************************
	 * Gets  value for this section based on name.
	 * Returns null if not found.
	 * @param valueName - the tag of the value
	 * @return value whos' name matches
	 * @see parseFile() function
	 *******************************************************/
		public IIniFileValue getValue(String valueName) {
			Assert.isNotNull(m_mapValues);
			if(m_mapValues.containsKey(valueName)) {
				// Returns null for a missing tag, so check hasValue before calling getValue() on
				// the result.
				return (IIniFileValue) m_mapValues.get(valueName);
			}
			return null;
		}


	/** ****************************************************
	 * Looks for given value.
	 * @param valueName - the tag of the value
	 * @return returns true if object is in set of values.
	 * @see parseFile() function
	 *******************************************************/
		public boolean hasValue(String valueName) {
			Assert.isNotNull(m_mapValues);
			return(m_mapValues.containsKey(valueName));
		}


	/** ****************************************************
	 * Removes the given value object. If removed returns true,
	 * if not found returns false.
	 * @param valueName - tag of the value to remove.
	 * @return returns true if the object was removed otherwise false.
	 *******************************************************/
		public boolean removeValue(String valueName) {
			Assert.isNotNull(m_mapValues);
			boolean bRemovedValue = false;
			if(m_mapValues.containsKey(valueName)) {
				m_mapValues.remove(valueName);
				bRemovedValue = true;
			}
			 return(bRemovedValue);
		}


	/** ****************************************************
	 * Removes all values from the section.
	 * @param void
	 * @return returns true
	 * @see parseFile() function
	 *******************************************************/
		 public boolean removeAllValues() {
			 Assert.isNotNull(m_mapValues);
			 m_mapValues.clear();
			 return true;
		}


	/** ****************************************************
	 * Gets an Id for this section. Ids must be unique. the
	 * section name is not nessicarily unique.
	 * @param void
	 * @return returns Id as a  Object
	 * @see parseFile() function
	 *******************************************************/
		public Object getId() {
			return m_ident;
		}


	/** ****************************************************
	 * Not supported; the Id is assigned at construction.
	 * @param newId - the new Id as a  Object
	 * @throws UnsupportedOperationException always
	 *******************************************************/
		public void setId(Object newId) throws UnsupportedOperationException {
			// The id is fixed for life, since IniFile's map keys depend on it.
			throw new UnsupportedOperationException();
		}


	/** ****************************************************
	 *  toString().
	 * @param void
	 * @return returns value pairs of the section as a string
	 * @see parseFile() function
	 *******************************************************/
		public String toString() {
			Assert.isNotNull(m_mapValues);
			StringBuffer strSection = new StringBuffer();
			// Append the section header
			strSection.append("["+m_strSectionName+"]"); //$NON-NLS-1$ //$NON-NLS-2$
			IIniFileValue element = null;
			// Go through the IniFileValue objects
			for (Iterator iter = m_mapValues.values().iterator(); iter.hasNext(); ) {
				element = (IIniFileValue) iter.next();
				strSection.append("\n"); //$NON-NLS-1$
				strSection.append(element.toString());
			}
			return(strSection.toString());
		}


	/** ****************************************************
	 * Adds a value to the ini file section,
	 * if unique. If it is not unique it replaces the
	 * old value.
	 * @param value - to add.
	 * @return returns void
	 * @see parseFile() function
	 ******************************************************/
		public void addValue(IIniFileValue value) {
			Assert.isNotNull(m_mapValues);
			// A later value with the same tag replaces the earlier one. The key is taken at add
			// time, so setTag afterwards does not rekey the map.
			m_mapValues.put(value.getTag(), value);
		}
}
