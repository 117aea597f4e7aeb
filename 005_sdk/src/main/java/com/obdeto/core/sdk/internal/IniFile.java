package com.obdeto.core.sdk.internal;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.core.IIniFileParser;
import com.obdeto.core.sdk.core.IIniFileSection;
import com.obdeto.core.sdk.core.IIniFileValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** **********************************************************
 * Implements the IIniFileParser interface for ini files of
 * the format:
 * <p>
 * [sectionname]
 * tag=value
 * <p>
 * This class is used for parsing and holding the file.
 ***********************************************************/
public class IniFile implements IIniFileParser {

	/**
	 * Sections are keyed by their id, not their name, so repeated names coexist. HashMap order
	 * means getSections and toString do not follow the file order.
	 */
	private Map			m_mapSections;
	private String		m_strFileName;
	private static final int INT_STATE_START = 0;
	private static final int INT_STATE_SECTION = 1;
	private static final Integer STATE_START = new Integer(IniFile.INT_STATE_START);
	private static final Integer STATE_SECTION = new Integer(IniFile.INT_STATE_SECTION);
	/**
	 * matches() requires the whole trimmed line to be the header: "[bsp1]" gives "bsp1", while
	 * "[bsp1] x" is not a header.
	 */
	private static final String PATTERN_SECTION_HEADER = "(\\[)(.+)(\\])"; //$NON-NLS-1$
	/**
	 * The greedy first group splits at the last '=': "a=b=c" gives tag "a=b" and value "c". Each
	 * side needs at least one character, so "key=" does not match.
	 */
	private static final String PATTERN_VALUE_PAIR = "(.+)(=)(.+)"; //$NON-NLS-1$
	/**
	 * After trimming, lines beginning with '!' or '#' are comments.
	 */
	private static final String PATTERN_COMMENT = "(^!.*)|(^\\#.*)"; //$NON-NLS-1$


/** *******************************************************
 * Constructor
 ********************************************************/
	public IniFile() {
		m_mapSections = new HashMap();
	}


/** *******************************************************
 * Parses the file into an ini file object.
 * @param filename - name of the ini file to read
 * @return returns an empty string if parse was sucessfull otherwise a
 * error string
 * @see parseFile() function
 ********************************************************/
	public String parse(String filename) {
		// The map is not cleared, so calling parse again adds more sections to the ones already
		// held.
		m_strFileName = filename;
		return parseFile(m_strFileName);
	}


/** *******************************************************
 * Returns all sections in the ini file.
 * @param void
 * @return returns an array of sections in the ini file.
 * @see parseFile() function
 ********************************************************/
	public IIniFileSection[] getSections() {
		try {
			// ArrayStoreException would need a non-IIniFileSection in the map. addSection accepts
			// only IIniFileSection.
			return (IIniFileSection[])m_mapSections.values().toArray(new IIniFileSection[m_mapSections.size()]);
		}
		catch(java.lang.ArrayStoreException e) {
			// Ths case should never happen
		}
		return null;
	}


/** *******************************************************
 * Returns all sections with the given name. Each of the
 * sections has shares the same name, but differ by values.
 * This is to support repeat section names that are allowed
 * by an ini file format.
 * @param strSectionName - the name of the section to match
 * @return returns an array of sections with the matching name,
 * empty if none is found.
 * @see parseFile() function
 ********************************************************/
	public IIniFileSection[] getSection(String strSectionName) {
		Vector values = new Vector();
		IIniFileSection element = null;
		// Go through the IniFileSection objects
		for (Iterator iter = m_mapSections.values().iterator(); iter.hasNext(); ) {
			element = (IIniFileSection) iter.next();
			// Does the current section equal the one we want?
			if(element.getName().equals(strSectionName)) {
				values.add(element);
			}
		}
		return (IIniFileSection [])values.toArray(new IIniFileSection[values.size()]);
	}


/** *******************************************************
 * Returns the section with the given ID.
 * @param id - the id of the section to match
 * @return returns the section with the matching id.
 * return null if not found.
 * @see parseFile() function
 ********************************************************/
	public IIniFileSection getSection(StringId id) {
		if(m_mapSections.containsKey(id)) {
			return (IIniFileSection) m_mapSections.get(id);
		}
		return null;
	}


/** *******************************************************
 * Removes all sections with the given name. Returns true
 * if a section existed and was removed.
 * @param strSectionName - the name of the section to match
 * @return returns true if removed, false if not found.
 * @see parseFile() function
 ********************************************************/
	public boolean removeSection(String strSectionName) {
		IIniFileSection element = null;
		boolean bRemovedSection = false;
		// Go through the IniFileSection objects
		for (Iterator iter = m_mapSections.values().iterator(); iter.hasNext(); ) {
			element = (IIniFileSection) iter.next();
			// Does the current section equal the one we want?
			if(element.getName().equals(strSectionName)) {
		 		// Removing through the iterator avoids ConcurrentModificationException while
		 		// iterating the values view.
		 		iter.remove();
		 		bRemovedSection = true;
			}
		}
		 return(bRemovedSection);
	}


/** *******************************************************
 * Removes the section with the given ID. Returns true
 *  if section existed.
 * @param id - the id of the section to remove
 * @return returns true if removed, false if not found.
 * @see parseFile() function
 ********************************************************/
	public boolean removeSection(StringId id) {
		boolean bRemovedSection = false;
		// Is the given sest of sections, a section we have?
		if(m_mapSections.containsKey(id)) {
			m_mapSections.remove(id);
			bRemovedSection = true;
		}
		return(bRemovedSection);
	}


/** *******************************************************
 * Removes all sections.
 * @return returns true
 * @see parseFile() function
 ********************************************************/
	 public boolean removeAllSections() {
		m_mapSections.clear();
		return true;
	}


/** *******************************************************
 * Adds a section to the ini file.
 * Sections are stored by their Id, so sections with the
 * same name can be added.
 * @param newSection - the section to add
 * @return returns true if added, false if the section is null
 * @see parseFile() function
 ********************************************************/
	public boolean addSection(IIniFileSection newSection) {
		boolean bAddedSection = false;
		// If no section is given do nothing
		if(newSection != null) {
			// Adding the same section again replaces it, because its id does not change.
			m_mapSections.put(newSection.getId(), newSection);
			bAddedSection = true;
		}
		return(bAddedSection);
	}


/** *******************************************************
 * Function for parsing ini file using a state machine.
 * May return an error string stating why parse failed.
 * @param fileName - the filename of file to parse
 * @return returns an empty string if didn't encounter any error during the parse
 * else return an error string.
 ********************************************************/
	String parseFile(String fileName) {
		// The stack holds STATE_START at the bottom and at most one STATE_SECTION above it.
		Stack state = new Stack();
		Pattern section = null;
		Pattern valuePair = null;
		Pattern comment = null;
		String currLine = null;
		IIniFileSection currSection = null;
		String strLastError = new String();
		boolean bExitLoop = false;
		boolean bReprocessLine = false;

		// Make the patters for section headers, value pairs, comments
		section = Pattern.compile(IniFile.PATTERN_SECTION_HEADER);
		valuePair = Pattern.compile(IniFile.PATTERN_VALUE_PAIR);
		comment = Pattern.compile(IniFile.PATTERN_COMMENT);

		// Nothing for last error if no errors
		strLastError = ""; //$NON-NLS-1$

		LineNumberReader input = null;
		try {
			// Open the given file
			InputStream iniFile = new FileInputStream(fileName);
			// Lines are decoded with the default charset. LineNumberReader supplies the line
			// numbers used in error messages.
			input = new LineNumberReader(new InputStreamReader(iniFile));

			Integer currState = null;
			Matcher matcher = null;
			// Assumes first line is the [section] header
			state.push(IniFile.STATE_START);
			// Go through file line by line
			while (!bExitLoop && (currLine = input.readLine()) != null) {
				currLine = currLine.trim();

				// If the line is empty or a comment skip
				if(currLine.length() == 0 || comment.matcher(currLine).matches() ) {
					// do nothing
				}
				else {
					bReprocessLine = false;
					// After a section ends, the same line is run through again in STATE_START so
					// the new header opens the next section.
					do {
						// Get the top of the state stack
						currState = (Integer) state.peek();
						// State machine to process current line of input
						switch(currState.intValue()) {
							case IniFile.INT_STATE_START: // only look for section terms in this start state
								matcher = section.matcher(currLine);
								// Did we found a section header?
								if ( matcher.matches() ) {
									state.push(IniFile.STATE_SECTION);
									// From the matcher object get the second group - the section name
									String strSectionName = matcher.group(2);
									// For section, make new IniFileSection object
									currSection = new IniFileSection(strSectionName);
									bReprocessLine = false;
								}
								else {
									// getLineNumber counts the lines read so far, so it names the
									// offending line.
									strLastError = "Did not find start of section "+fileName+", line "+(new Integer(input.getLineNumber())).toString(); //$NON-NLS-1$ //$NON-NLS-2$
									bExitLoop = true;
								}
								break;
							case IniFile.INT_STATE_SECTION: // Top state at in-section state
								matcher = valuePair.matcher(currLine);
								// Did we match a value pair?
								if ( matcher.matches() ) {
									// From the matcher object get the 1st and 3rd groups - the tag and a value
									String strTag = matcher.group(1).trim();
									String strValue = matcher.group(3).trim();
									// The assert runs only when assertions are enabled.
									// currSection is set whenever STATE_SECTION is pushed.
									assert currSection != null : "While parsing ini fiie, the state was STATE_SECTION, but the currSection reference was null"; //$NON-NLS-1$
									currSection.addValue(new IniFileValue(strTag, strValue));
									bReprocessLine = false;
								}
								// Got to end of section by startinating the next section?
								else if( section.matcher(currLine).matches() ) {
									// Pop the section state
									state.pop();
									if(currSection != null) {
										addSection(currSection);
									}
									// Process the new section header set - continue processing this line...
									bReprocessLine = true;
								}
								else {
									// Report the error only for releases other than 3.1
									IIniFileValue releaseValue = currSection.getValue("release"); //$NON-NLS-1$
									if(releaseValue == null || !releaseValue.getValue().equals("3.1")) { //$NON-NLS-1$
										strLastError = "While in section"+", line did not match key=value format "+fileName+", line "+(new Integer(input.getLineNumber())).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
									bReprocessLine = false;
									bExitLoop = true;
								}
								break;
							default:
								break;
						}
						// Continue parsing the line
					} while(!bExitLoop && bReprocessLine);
					// Even without the eof section terminator, we are still in a section...
				}
			}

			// This saves the last section, which has no following header. It also saves the
			// current section when parsing stopped early.
			if(currSection != null) {
				addSection(currSection);
			}

			input.close();
		}
		catch (FileNotFoundException e) {
			// This message still returns normally; the map keeps whatever it held before.
			strLastError = "File not found "+fileName+ //$NON-NLS-1$
            "\n TimeStorm will continue to work with the native toolchain on your system"; //$NON-NLS-1$
       }
		catch (IOException e) {
			strLastError = "Error while reading file "+fileName; //$NON-NLS-1$
			// The file was opened, as a missing one is caught above
			try {
				input.close();
			} catch (IOException closeException) {
			}
		}

		// An empty string means success; any other text describes the first error.
		return(strLastError);
	}


/** *******************************************************
 * Returns all sections as a string, one per line.
 * @return returns the sections of the ini file as a string.
 ********************************************************/
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();

		IIniFileSection element = null;
		// Go through the IniFileSection objects
		for (Iterator iter = m_mapSections.values().iterator(); iter.hasNext(); ) {
			element = (IIniFileSection) iter.next();
			strBuffer.append(element.toString());
			strBuffer.append("\n"); //$NON-NLS-1$
		}
		return(strBuffer.toString());
	}
}
