/*
 * Accepts text made only of letters, digits and the characters in allowedSpecials, optionally
 * trimming first. Empty text fails with ERROR_EMPTY. The scan stops at the first disallowed
 * character, and formatErrorCode lists the allowed specials in its message.
 */
package com.obdeto.core.ui.text;

public class NoSpecialsTextValidator implements ITextValidator {
	public static final String ERROR_CONTAINS_SPECIALS =
		"!CONTAINS_SPECIALS!" +NoSpecialsTextValidator.class.getName();

	private final String allowedSpecials;
	private final boolean trim;

	public NoSpecialsTextValidator(String allowedSpecials, boolean trim) {
		this.allowedSpecials = allowedSpecials;
		this.trim = trim;
	}

	public String validateText(String text) {
		if (trim) {
			text = text.trim();
		}

		if (text.length() == 0) {
			return ITextValidator.ERROR_EMPTY;
		}

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (!checkChar(ch, allowedSpecials)) {
				return ERROR_CONTAINS_SPECIALS;
			}
		}

		return ITextValidator.OK;
	}

	private boolean checkChar(char ch, String specials) {
		// Character.isLetterOrDigit also accepts non-ASCII letters and digits, so for example 'é'
		// passes without being listed in allowedSpecials.
		if (Character.isLetterOrDigit(ch) || allowedSpecials.indexOf(ch) >= 0) {
			return true;
		}
		return false;
	}

	public String formatErrorCode(String errorCode, String arg) {
		if (errorCode.equals(ITextValidator.ERROR_EMPTY)) {
			return TextHelper.formatEmptyError(arg);
		} else if (errorCode.equals(ERROR_CONTAINS_SPECIALS)) {
			return arg + " must contain only alphanumeric or " + allowedSpecials + " characters.";
		}

		return null;
	}
}
