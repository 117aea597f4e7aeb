/*
 * Delegates name checking to the workspace's validateName with the given resource type mask and
 * stores the returned status. formatErrorCode returns that status's message, so it describes only
 * the most recent validateText call.
 */
package com.obdeto.core.ui.text;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

public class ResourceNameTextValidator implements ITextValidator {
	public static final String ERROR_BAD_NAME =
		"!BAD_NAME!" + ResourceNameTextValidator.class.getName();

	private int typeMask;
	private IStatus lastStatus;

	public ResourceNameTextValidator(int typeMask) {
		this.typeMask = typeMask;
	}

	public String validateText(String text) {
		text = text.trim();

		// The text is trimmed first, so surrounding whitespace never causes a rejection.
		lastStatus = ResourcesPlugin.getWorkspace().validateName(text, typeMask);
		if (lastStatus.isOK()) {
			return ITextValidator.OK;
		} else {
			return ERROR_BAD_NAME;
		}
	}

	public String formatErrorCode(String errorCode, String arg) {
		if (errorCode.equals(ERROR_BAD_NAME)) {
			return lastStatus.getMessage();
		}

		return null;
	}
}
