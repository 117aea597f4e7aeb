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
	
	// this dialog can only open one at a time
	// because it uses class variables as the message and message type
	// instead of keeping track of one message for each dialog
	
	// open() is synchronized for that reason
	
	
	static String m_strTitle;
	static String m_strMessage;
	static int m_nType;
	
	// no accidentally creating an instance of dialog - all methods are
	// static
	private ThreadSafeMessageDialog()
	{}
	
	/**
	 * Static fields hold the message, so calls are serialized. syncExec blocks the caller until
	 * the user dismisses the dialog, so concurrent callers wait their turn. On the UI thread it
	 * runs directly.
	 */
	public static synchronized void open(final int nType,final String strTitle,
				final String strMessage)
	{
		m_nType=nType;
		m_strTitle=strTitle;
		m_strMessage=strMessage;
		Display.getDefault().syncExec(
			     new Runnable()
			     {
			          public void run()
			          {
							
							switch (m_nType)
							{
							case MessageDialog.ERROR:
								// Each message gets its own application-modal parent shell, so it
								// can open without an existing window.
								MessageDialog.openError(new Shell(SWT.APPLICATION_MODAL),
										m_strTitle, m_strMessage);
								break;

							case MessageDialog.WARNING:
								MessageDialog.openWarning(new Shell(SWT.APPLICATION_MODAL),
										m_strTitle, m_strMessage);
								break;
								
							// any other type is shown as information
							default:
								MessageDialog.openInformation(new Shell(SWT.APPLICATION_MODAL),
										m_strTitle, m_strMessage);
								break;
							}


					   }
				});
	}
	

}
