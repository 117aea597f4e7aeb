/*
 * Runs a fixed sequence of validators on the same text and returns the first code that is not OK.
 * It remembers which validator produced that code so formatErrorCode can delegate to it. Because
 * of this shared state, formatErrorCode reflects only the latest validateText call and returns
 * null after a fully OK run or before any run.
 */
package com.obdeto.core.ui.text;

public class CompoundTextValidator implements ITextValidator {
	private final ITextValidator [] validators;
	private ITextValidator lastValidator = null;

	public CompoundTextValidator(ITextValidator [] validators) {
		this.validators = validators;
	}

	public String validateText(String text) {
		for (int i = 0; i < validators.length; i++) {
			String ret = validators[i].validateText(text);
			if (!ITextValidator.OK.equals(ret)) {
				lastValidator = validators[i];
				return ret;
			}
		}
		lastValidator = null;
		return ITextValidator.OK;
	}
	public String formatErrorCode(String errorCode, String arg) {
		if (null == lastValidator) {
			return null;
		}
		return lastValidator.formatErrorCode(errorCode, arg);
	}

	/**
	 * Builds a filename check: trimmed text must be non-empty, contain only letters, digits, '-',
	 * '_' or '.', and must not end with a dot.
	 */
	public static CompoundTextValidator newTSFilenameValidator() {
		return new CompoundTextValidator(new ITextValidator[] {
				new NoSpecialsTextValidator("-_.", /*trim=*/true),
				new EndsWithTextValidator(".", /*not=*/true, /*trim=*/true),
		});
	}
}
