/*
 * Supplies the dialog side of ASudoUtil: getPassword prompts with a password input dialog and
 * returns the entry, or null if the user does not press OK, and loginError shows an error
 * explaining that sudo may want either the root password or the user's own.
 */
package com.obdeto.core.ui.dialogs;

import com.obdeto.core.process.ASudoUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SudoDialogUtil extends ASudoUtil
{

	private Shell shell;


	public SudoDialogUtil( Shell shell )
	{
		this.shell = shell;
	}

	protected String getPassword( )
	{
		CPassWordInputDialog dialog = new CPassWordInputDialog( shell, 
				"SUDO password", "Enter your SUDO password","",null );
		if ( dialog.open( ) == CPassWordInputDialog.OK )
			return dialog.getValue( );
		return null;
	}

	protected void loginError( )
	{
		MessageDialog.openError( shell,
				"SUDO failure",
				"Failure authenticating for SUDO.  Depending on your configuration"
						+ " in /etc/sudoers, SUDO may be expecting the root password"
						+ " or the current user's password." );

	}

}
