package com.obdeto.core.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A thread-safe MessageDialog 
 *
 */
public class ThreadSafeMessageDialog
{
	
	// no accidentally creating an instance of dialog - all methods are
	// static
	private ThreadSafeMessageDialog()
	{}
	
	/**
	 * syncExec blocks the caller until the user dismisses the dialog; on the UI thread it runs
	 * directly. No lock is held, so the UI thread can open a message while another thread waits
	 * for its own.
	 */
	public static void open(final int nType,final String strTitle,
				final String strMessage)
	{
		Display.getDefault().syncExec(
			     new Runnable()
			     {
			          public void run()
			          {
							
							// Each message gets its own application-modal parent shell, so it
							// can open without an existing window; it is disposed afterwards.
							Shell shell = new Shell(SWT.APPLICATION_MODAL);
							switch (nType)
							{
							case MessageDialog.ERROR:
								MessageDialog.openError(shell,
										strTitle, strMessage);
								break;

							case MessageDialog.WARNING:
								MessageDialog.openWarning(shell,
										strTitle, strMessage);
								break;
								
							// any other type is shown as information
							default:
								MessageDialog.openInformation(shell,
										strTitle, strMessage);
								break;
							}
							shell.dispose();


					   }
				});
	}
	

}
