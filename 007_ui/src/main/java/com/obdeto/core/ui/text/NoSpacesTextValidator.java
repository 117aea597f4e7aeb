/*
 * Trims the text and rejects it if any ' ' character remains inside, so leading and trailing
 * spaces are accepted, tabs are not tested and empty text passes.
 */
package com.obdeto.core.ui.text;

public class NoSpacesTextValidator implements ITextValidator {
	public static final String ERROR_CONTAINS_SPACES =
		"!CONTAINS_SPACES!" + NoSpacesTextValidator.class.getName();

	public NoSpacesTextValidator() {
	}

	public String validateText(String text) {
		text = text.trim();

		if (text.indexOf(' ') >= 0) {
			return ERROR_CONTAINS_SPACES;
		}

		return ITextValidator.OK;
	}

	public String formatErrorCode(String errorCode, String arg) {
		if (errorCode.equals(ERROR_CONTAINS_SPACES)) {
			return arg + " cannot contain spaces.";
		}

		return null;
	}
}
