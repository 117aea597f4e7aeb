package com.obdeto.core.ui.dialogs;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class AFilesystemBrowseButtonHelper extends ABrowseButtonHelper
{

	/**
	 * Shared by all helpers. The field initializer copies it per instance at construction, so a
	 * later change affects only helpers created afterwards.
	 */
	private static String lastDirectory = null;
	private String defaultDirectory = lastDirectory;

	public AFilesystemBrowseButtonHelper(Composite mainComp, int style)
	{
		super(mainComp, style);
	}

	public AFilesystemBrowseButtonHelper(Button button)
	{
		super(button);
	}

	protected static void setLastDirectory(String dir)
	{
		lastDirectory = dir;
	}

	public void setDefaultDirectory(String dir)
	{
		defaultDirectory = dir;
	}

	public String getDefaultDirectory()
	{
		return defaultDirectory;
	}

	/**
	 * Returns only the last name component of the trimmed text, e.g. "/a/b/c.txt" gives "c.txt".
	 * With assertions enabled, a missing associated text fails the assert.
	 */
	protected String getFileName()
	{
		Text associatedText = getAssociatedText();
		if (associatedText == null)
		{
			assert false;
			return null;
		}

		String location = associatedText.getText();

		if (location == null)
			return null;

		location = location.trim();

		File file = new File(location);
		return file.getName();
	}

	/**
	 * Akin to parentFolder.
	 * 
	 * @return The path without any filename included. The path returned will
	 *         exist in the filesystem, though a null return value means that
	 *         nothing could be determined.
	 */
	protected String getBrowseFilterPath()
	{
		Text associatedText = getAssociatedText();
		if (associatedText == null)
		{
			assert false;
			return null;
		}

		String location = associatedText.getText();

		// No text, fall back to the default directory
		if (location == null || location.equals(""))
		{
			location = getDefaultDirectory();

			// No default either, no filter
			if (location == null)
				return null;
		}

		location = location.trim();

		File f = new File(location);

		// Walks up to the nearest existing directory. For example, "/a/b/missing.txt" gives
		// "/a/b/" when /a/b exists.
		while (f != null && !f.isDirectory())
		{
			f = f.getParentFile();
		}

		if (f == null)
			// No existing directory found
			return null;

		// The result always ends with the separator.
		return f.getAbsolutePath() + File.separatorChar;
	}

}
