/*
 * Browse helper that opens a native folder chooser at the nearest existing folder of the
 * associated text, then writes the chosen folder back into that text.
 */
package com.obdeto.core.ui.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

public class DirectoryBrowseButtonHelper extends AFilesystemBrowseButtonHelper
{

	public DirectoryBrowseButtonHelper(Composite mainComp, int style)
	{
		super(mainComp, style);
	}

	public DirectoryBrowseButtonHelper(Button button)
	{
		super(button);
	}

	@Override
	protected void browsePressed()
	{
		DirectoryDialog dialog = new DirectoryDialog(getButton().getShell());
		configureDialog(dialog);
		dialog.setFilterPath(getBrowseFilterPath());

		String newDir = dialog.open();
		// Null means the dialog was cancelled; a chosen folder is also stored as the shared last
		// directory, which helpers created later take as their default.
		if (newDir != null && newDir.length() > 0)
		{
			getAssociatedText().setText(newDir);
			setLastDirectory(newDir);
		}
	}
}
