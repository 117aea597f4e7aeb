package com.obdeto.core.ui.text;

/**
 * Validators return short internal codes, and formatErrorCode turns those codes into messages for
 * the user.
 */
public interface ITextValidator {
	/********************************************************************
	 * These strings are internal and should not be shown to the user.  *
	 ********************************************************************/
	public static final String OK = "-OK-";
	/**
	 * TextHelper holds this value until isValid runs for the first time after a validator is set.
	 */
	public static final String UNSET = "-UNSET-";
	/**
	 * This code has no class-name suffix, so any validator can return it and format it with
	 * TextHelper.formatEmptyError.
	 */
	public static final String ERROR_EMPTY = "!EMPTY!";


	/**
	 * Informs the validator to validate the given text and report if there
	 * are any errors.
	 * @param text to be validated
	 * @return an error string code or the text "-OK-" if there was no error
	 *     <code>ITextValidator.OK</code>
	 */
	public String validateText(String text);

	/**
	 * Formats an error code (returned by validateText) to a human readable
	 * string. The display name (arg) will be used in the string.
	 * @param errorCode The error code returned from validateText()
	 * @param arg The display name used in the message
	 * @return A user-friendly message or <code>null</code> if the error
	 *     string is not recognized
	 */
	public String formatErrorCode(String errorCode, String arg);
}
