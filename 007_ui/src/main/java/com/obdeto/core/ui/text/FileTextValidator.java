/*
 * Checks that trimmed text is a valid path and, depending on flags set through the setters, that
 * it is absolute, exists, or is not a directory or not a file. The checks run against the local
 * filesystem, the workspace, or both. The setters must be called before validateText, and the
 * first failing check returns its error code. formatErrorCode turns those codes into messages,
 * wording the directory and file cases by whether existence is also required.
 */
package com.obdeto.core.ui.text;

import java.io.File;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class FileTextValidator implements ITextValidator {
	private static final String CLASS_NAME = FileTextValidator.class.getName();

	public static final String ERROR_FORMAT    = "!FORMAT!" + CLASS_NAME;
	public static final String ERROR_DIRECTORY = "!NOT_DIR!" + CLASS_NAME;
	public static final String ERROR_FILE      = "!NOT_FILE!" + CLASS_NAME;
	public static final String ERROR_NOT_EXISTS = "!NOT_EXISTS!" + CLASS_NAME;
	public static final String ERROR_NOT_ABSOLUTE = "!NOT_ABSOLUTE!" + CLASS_NAME;

	private boolean checkNotDirectory = false;
	private boolean checkNotFile = false;
	private boolean checkExists = true;
	private boolean checkAbsolute = false;
	private boolean includeFilesystem = true;
	private boolean includeWorkspace = true;

	public void setCheckNotDirectory(boolean check) {
		checkNotDirectory = check;
	}

	public void setCheckNotFile(boolean check) {
		checkNotFile = check;
	}

	public void setCheckExists(boolean check) {
		checkExists = check;
	}

	public void setCheckAbsolute(boolean check) {
		checkAbsolute = check;
	}

	public void setIncludeFilesystem(boolean include) {
		includeFilesystem = include;
	}

	public void setIncludeWorkspace(boolean include) {
		includeWorkspace = include;
	}

	/**
	 * Encodes the allowed flag combinations for the assert in validateText: not both "not
	 * directory" and "not file", at least one source, and the absolute check only when a single
	 * source is included. It always returns true, so the checks run only when assertions are
	 * enabled.
	 */
	private boolean validFlags() {
		assert(!checkNotDirectory || !checkNotFile);
		assert(includeFilesystem || includeWorkspace);
		assert(!checkAbsolute || !includeFilesystem || !includeWorkspace);
		return true;
	}

	public String validateText(String text) {
		assert(validFlags());

		text = text.trim();
		if ("".equals(text)) {
			return ITextValidator.ERROR_EMPTY;
		}

		Path path = new Path(text);

		// Rejects text that Path reports as an invalid path before any existence lookups.
		if (!path.isValidPath(text)) {
			return ERROR_FORMAT;
		}

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		// Filesystem checks run first, so with both sources included a path must pass every
		// enabled check as a local file before the workspace is consulted. For example, with
		// checkExists on, a path that exists only in the workspace fails here with
		// ERROR_NOT_EXISTS.
		if (includeFilesystem) {
			File file = path.toFile();
			if (checkAbsolute && !file.isAbsolute()) {
				return ERROR_NOT_ABSOLUTE;
			}

			if (checkExists && !file.exists()) {
				return ERROR_NOT_EXISTS;
			}

			// Only one of the two type checks applies; checkNotDirectory takes precedence if both
			// were set.
			if (checkNotDirectory) {
				if (file.isDirectory()) {
					return ERROR_DIRECTORY;
				}
			} else if (checkNotFile) {
				if (file.isFile()) {
					return ERROR_FILE;
				}
			}
		}

		if (includeWorkspace) {
			// The workspace absolute check applies only when the filesystem is excluded, because
			// otherwise the File check above already handled it.
			if (!includeFilesystem && checkAbsolute && !path.isAbsolute()) {
				return ERROR_NOT_ABSOLUTE;
			}

			if (checkExists && !root.exists(path)) {
				return ERROR_NOT_EXISTS;
			}

			if (checkNotDirectory) {
				if (root.getFolder(path).exists()) {
					return ERROR_DIRECTORY;
				}
			} else if (checkNotFile) {
				if (root.getFile(path).exists()) {
					return ERROR_FILE;
				}
			}
		}

		return ITextValidator.OK;
	}

	public String formatErrorCode(String errorCode, String arg) {
		if (errorCode.equals(ITextValidator.ERROR_EMPTY)) {
			return TextHelper.formatEmptyError(arg);
		} else if (errorCode.equals(ERROR_FORMAT)) {
			return arg + " must be a valid path.";
		} else if (errorCode.equals(ERROR_NOT_EXISTS)) {
			return arg + " does not exist.";
		} else if (errorCode.equals(ERROR_NOT_ABSOLUTE)) {
			return arg + " must be an absolute path.";
		} else if (errorCode.equals(ERROR_DIRECTORY)) {
			// When existence is required, an existing directory is reported as needing to be a
			// file; otherwise the message only forbids an existing directory.
			if (checkExists) {
				return arg + " must be a file.";
			} else {
				return arg + " cannot be an existing directory.";
			}
		} else if (errorCode.equals(ERROR_FILE)) {
			if (checkExists) {
				return arg + " must be a directory.";
			} else {
				return arg + " cannot be an existing file.";
			}
		}

		return null;
	}
}
