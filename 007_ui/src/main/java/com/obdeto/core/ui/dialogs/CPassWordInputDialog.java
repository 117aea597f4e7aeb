package com.obdeto.core.ui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to ask the user for a password. <Br>
 * The characters the user types are shown as '*'-characters.
 */
public class CPassWordInputDialog extends InputDialog
{
	/**
	 * Static state is shared between the runnable and the callers. The synchronized open lets only
	 * one call fill it at a time.
	 */
	static String m_strTitle;
	static String m_strMessage;
	static int m_nResult;
	static String m_strInput;

	/**
	 * Constructor takes the same arguments as the parent class.
	 */
	public CPassWordInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator)
	{
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
	}

	protected Control createDialogArea(Composite parent)
	{
		Control ctrl = super.createDialogArea(parent);

		// users typed characters will now always be substituted
		// by a '*' character to hide the password.
		getText().setEchoChar('*');

		return ctrl;
	}

	/**
	 * This open call shows a dialog asking the user for a password.
	 * 
	 * @param strTitle
	 *            The title of the message to show.
	 * @param strMessage
	 *            The actual question to ask the user.
	 */
	public static synchronized void open(String strTitle, String strMessage)
	{
		m_strTitle = strTitle;
		m_strMessage = strMessage;
		// Cleared first, so that a cancelled dialog leaves getResult returning null.
		m_strInput = null;

		// syncExec blocks the caller until the dialog closes. getResult read right afterwards
		// reflects this call.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				CPassWordInputDialog dlgGetDSuPasswd;
				Shell shell = new Shell(SWT.APPLICATION_MODAL);

				dlgGetDSuPasswd = new CPassWordInputDialog(shell, m_strTitle, m_strMessage,
								"", null);
				// Any return other than CANCEL counts as an accepted password.
				if (dlgGetDSuPasswd.open() != InputDialog.CANCEL)
				{
					m_strInput = dlgGetDSuPasswd.getValue();
				}
				shell.dispose();
			}
		});
	}

	/**
	 * This method is used to get the result of a preceding call to 'open'.
	 * 
	 * @return The result of a preceding call to 'open'.
	 */
	public static String getResult()
	{
		return m_strInput;
	}
}
