package com.obdeto.core.ui.text;

public class IntegerTextValidator implements ITextValidator {
	private static final String CLASS_NAME = IntegerTextValidator.class.getName();

	public static final String ERROR_FORMAT = "!FORMAT!" + CLASS_NAME;
	public static final String ERROR_RANGE = "!RANGE!" + CLASS_NAME;

	private final int radix;
	private final int minValue;
	private final int maxValue;

	/**
	 * The defaults are radix 10 and the full int range, which means only overflow gives
	 * ERROR_RANGE.
	 */
	public IntegerTextValidator() {
		this(10, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public IntegerTextValidator(int radix) {
		this(radix, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public IntegerTextValidator(int minValue, int maxValue) {
		this(10, minValue, maxValue);
	}

	public IntegerTextValidator(int radix, int minValue, int maxValue) {
		this.radix = radix;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String validateText(String text) {
		text = text.trim();
		if (text.length() == 0) {
			return ITextValidator.ERROR_EMPTY;
		}

		int value;
		try {
			value = getIntValue(text, radix);
		} catch (NumberFormatException e) {
			// parseInt reports bad characters and overflow with the same exception, so the text is
			// looked at again to tell the two apart.
			return extraRangeCheck(text);
		}

		// Both bounds are inclusive.
		if (value < minValue || value > maxValue) {
			return ERROR_RANGE;
		}

		return ITextValidator.OK;
	}

	/**
	 * Decides whether text that parseInt rejected was out of range or badly formatted.
	 */
	private String extraRangeCheck(String text) {
		// In radix 10 the lengths are 10 for "2147483647" and 11 for "-2147483648", so the minimum
		// is 10. Text shorter than that cannot overflow.
		final int maxValueLength = Math.min(
				Integer.toString(Integer.MAX_VALUE, radix).length(),
				Integer.toString(Integer.MIN_VALUE, radix).length());

		// If the string is shorter than the minimum value, then it
		// is probably due to a bad format
		if (text.length() < maxValueLength) {
			return ERROR_FORMAT;
		}

		// If there is a - sign on the first character, make sure we
		// skip this digit checking it
		final char firstChar = text.charAt(0);
		final int startChar;
		if (firstChar == '-') {
			// If all we have is a '-', it is a bad format
			if (text.length() == 1) {
				return ERROR_FORMAT;
			}

			startChar = 1;
		} else {
			startChar = 0;
		}

		// Every character after an optional leading '-' must be a digit in the radix. For example,
		// "99999999999" gives ERROR_RANGE and "9999999999x" gives ERROR_FORMAT.
		for (int i = startChar; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (Character.digit(ch, radix) < 0) {
				// Found invalid character
				return ERROR_FORMAT;
			}
		}

		// A long enough string with valid characters must have been out
		// of range. Implicitly, if there had been a negative number that
		// was in range, the Integer.parseInt method would have not thrown
		// a NumberFormatException.
		return ERROR_RANGE;
	}

	/**
	 * Trims the text itself, so callers can pass raw widget text.
	 */
	public static int getIntValue(String str, int radix) throws NumberFormatException {
		return Integer.parseInt(str.trim(), radix);
	}

	public String formatErrorCode(String errorCode, String arg) {
		if (errorCode.equals(ITextValidator.ERROR_EMPTY)) {
			return TextHelper.formatEmptyError(arg);
		} else if (errorCode.equals(ERROR_FORMAT)) {
			return arg + " must be an integer.";
		} else if (errorCode.equals(ERROR_RANGE)) {
			// The message only names the bounds that were actually narrowed from the int limits.
			if (minValue == Integer.MIN_VALUE) {
				if (maxValue == Integer.MAX_VALUE) {
					return arg + " is out of range (must be 32-bit signed integer).";
				}
				return arg + " must be less than " + maxValue;
			}

			if (maxValue == Integer.MAX_VALUE) {
				return arg + " must be greater than " + minValue;
			}

			return arg + " must be between " + minValue + " and " + maxValue;
		}

		return null;
	}
}
