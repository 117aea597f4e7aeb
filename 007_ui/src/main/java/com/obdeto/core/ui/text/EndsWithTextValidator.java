package com.obdeto.core.ui.text;

/**
 * Checks whether the text ends with checkString. When not is true the rule is reversed, so the
 * text must not end with it.
 */
public class EndsWithTextValidator implements ITextValidator {
	public static final String ERROR_ENDS_WITH =
		"!ENDS_WITH!" + EndsWithTextValidator.class.getName();

	private final String checkString;
	private final boolean not;
	private final boolean trim;

	public EndsWithTextValidator(String checkString, boolean not, boolean trim) {
		this.checkString = checkString;
		this.not = not;
		this.trim = trim;
	}

	public String validateText(String text) {
		// Trim text if requested
		if (trim) {
			text = text.trim();
		}

		// Check if text does not match configuration (not == true and ends
		// with the check string OR not == false and doesn't end with the
		// check string)
		if (text.endsWith(checkString)) {
			if (not) {
				return ERROR_ENDS_WITH;
			}
		} else if (!not) {
			return ERROR_ENDS_WITH;
		}

		return ITextValidator.OK;
	}

	public String formatErrorCode(String errorCode, String arg) {
		// Only this validator's own code is formatted. Any other code, including ERROR_EMPTY,
		// gives null.
		if (errorCode.equals(ERROR_ENDS_WITH)) {
			if (not) {
				return arg + " cannot end with " + checkString;
			} else {
				return arg + " must end with " + checkString;
			}
		}

		return null;
	}
}
