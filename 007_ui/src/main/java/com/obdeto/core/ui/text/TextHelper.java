/*
 * Wraps an SWT Text widget with an optional ITextValidator and caches the error code from the last
 * isValid call so formatErrorCode can build a message for it. It also supplies static helpers for
 * the read-only background colour, empty-value messages, null-to-empty conversion and newline
 * normalization. The intended order is setValidator, then isValid, then getValidationErrorCode or
 * formatErrorCode.
 */
package com.obdeto.core.ui.text;

import com.obdeto.core.OSInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class TextHelper {
	/**
	 * Resolved from Display.getCurrent() when the class loads, so the class must first be used on
	 * the SWT UI thread, where a current display exists.
	 */
	private static final Color notEditableColor =
		Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

	protected Text text;
	private ITextValidator validator;
	/**
	 * Stays UNSET until isValid runs; setValidator resets it so a code from a previous validator
	 * is never formatted by the new one.
	 */
	private String validationErrorCode = ITextValidator.UNSET;

	public TextHelper(Composite parent, int style) {
		this.text = new Text(parent, style);
	}

	public TextHelper(Text text) {
		this.text = text;
	}

	public Text getText() {
		return text;
	}

	/**
	 * Call this method whenever calling setEditable on the widget
	 * owned by this TextHelper
	 */
	public void overrideEditableColor() {
		overrideEditableColor(getText());
	}

	/**
	 * Used internally by overrideEditableColor, but may be used
	 * for other text widgets if this TextHelper is not available.
	 * @param text
	 */
	public static void overrideEditableColor(Text text) {
		if (text.getEditable()) {
			// A null background restores the widget's default colour for editable text.
			text.setBackground(null);
		} else {
			text.setBackground(notEditableColor);
		}
	}

	public void setValidator(ITextValidator validator) {
		validationErrorCode = ITextValidator.UNSET;
		this.validator = validator;
	}

	public ITextValidator getValidator() {
		return validator;
	}

	public boolean isValid() {
		if (validator == null) {
			validationErrorCode = ITextValidator.OK;
			return true;
		}

		validationErrorCode = validator.validateText(text.getText());
		if (validationErrorCode == ITextValidator.OK) {
			return true;
		} else {
			return false;
		}
	}

	public String getValidationErrorCode() {
		return validationErrorCode;
	}

	public String formatErrorCode(String arg) {
		// Requires a validator and a prior isValid call. If the validator does not recognize the
		// code, an assertion fires when assertions are enabled and a generic message is returned
		// instead.
		String message = validator.formatErrorCode(validationErrorCode, arg);
		if (message == null) {
			assert(false) : "Validator did not return message";
			return arg + " is not valid.";
		}

		return message;
	}

	public static String formatEmptyError(String arg) {
		return arg + " cannot be empty.";
	}

	public int getIntValue(int radix) throws NumberFormatException {
		return IntegerTextValidator.getIntValue(this.text.getText(), radix);
	}

	public int getIntValue() throws NumberFormatException {
		return getIntValue(10);
	}

	public String getValue() {
		return text.getText();
	}

	public void setValue(String value) {
		text.setText(fixNull(value));
	}

	public static String fixNull(String in) {
		if (null == in) {
			return "";
		}
		return in;
	}

	public static String normalize(String in) {
		if (null == in) {
			return "";
		}

		/*
		 * Normalize the newline characters IFF we are running in Windows.
		 */
		String ret = in;

		if (OSInfo.isWindows()) {
			// Converts both \n and \r\n to the platform separator, so on Windows "a\nb" and
			// "a\r\nb" both become "a\r\nb"; a lone \r is left as it is.
			ret = ret.replaceAll("\r?\n", System.getProperty("line.separator"));
		}

		return ret;
	}
}
