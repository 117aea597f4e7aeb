package com.obdeto.core.sdk.core;

import com.obdeto.core.data.StringId;

/**
 * Sections are reached by name (several may share one) or by StringId (one section). The getters
 * return clones, so edits to a returned section do not reach the parser's own sections.
 */
public interface IIniFileParser {

	/**
	 * Parse a file into sections and values
	 */
	public String parse(String filename);

	/**
	 * Get a clone of all of the sections
	 */
	public IIniFileSection[] getSections();

	/**
	 * Get a clone of all of sections with the given name
	 */
	public IIniFileSection[] getSection(String name);

	/**
	 * Get a clone of the the section with the given id string
	 */
	public IIniFileSection getSection(StringId theId);

	/**
	 * Remove a section
	 *
	 * @param name the name of the section to remove. This may be a regular expression.
	 * @return true if successful, false otherwise
	 */
	public boolean removeSection(String name);

	/**
	 * Remove a section
	 *
	 * @param id the name of the section to remove
	 * @return true if successful, false otherwise
	 */
	public boolean removeSection(StringId id);

	/**
	 * Remove all sections
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean removeAllSections();

	/**
	 * Add a section
	 *
	 * @param section the section to be added
	 * @return true if successful, false otherwise
	 */
	public boolean addSection(IIniFileSection section);
}
