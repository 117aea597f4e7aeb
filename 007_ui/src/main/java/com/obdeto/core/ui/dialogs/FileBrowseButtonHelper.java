/*
 * Browse helper that opens a native file chooser preset from the associated text, then writes the
 * chosen file path back into that text.
 */
package com.obdeto.core.ui.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class FileBrowseButtonHelper extends AFilesystemBrowseButtonHelper
{
	private String[] extensions;

	public FileBrowseButtonHelper(Composite mainComp, int style)
	{
		super(mainComp, style);
	}

	public FileBrowseButtonHelper(Button button)
	{
		super(button);
	}

	public void setExtensions(String[] extensions)
	{
		this.extensions = extensions;
	}

	public String[] getExtensions()
	{
		return extensions;
	}

	@Override
	protected void browsePressed()
	{
		FileDialog dialog = new FileDialog(getButton().getShell());
		configureDialog(dialog);
		dialog.setFilterPath(getBrowseFilterPath());
		// For example, text "/data/in/a.zip" gives the filter path "/data/in/" above, if that
		// folder exists, and the name "a.zip".
		dialog.setFileName(getFileName());
		dialog.setFilterExtensions(getExtensions());

		String newFile = dialog.open();
		if (newFile != null && newFile.length() > 0)
		{
			getAssociatedText().setText(newFile);
			// The file path becomes the shared last directory; getBrowseFilterPath later walks up
			// from it to its folder.
			setLastDirectory(newFile);
		}
	}

}
