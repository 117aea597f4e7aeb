package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to show a message on the screen.
 */
public class CPostMessage
{
	/**
	 * Static fields hand the arguments to the runnable. The synchronized open keeps one message in
	 * flight at a time.
	 */
	static String m_strTitle;
	static String m_strMessage;
	static int m_nType;

	private CPostMessage()
	{
	}

	/**
	 * This method opens a dialog giving some information, warning or error
	 * message.
	 * 
	 * @param nType
	 *            Either MessageDialog.INFORMATION, MessageDialog.WARNING or
	 *            MessageDialog.ERROR to indicate the type of message.
	 * @param strTitle
	 *            The title of the message to show.
	 * @param strMessage
	 *            The actual message to show.
	 */
	public static synchronized void open(int nType, String strTitle, String strMessage)
	{
		m_nType = nType;
		m_strTitle = strTitle;
		m_strMessage = strMessage;

		// With no current display, the caller is off the UI thread. The message is then marshalled
		// with syncExec, and the caller blocks until it is dismissed.
		if (Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					internalPostMessage();
				}
			});
		}
		else
		{
			CoreUIPlugin.getDefault().trace("CPostMessage used from UI-thread try to eliminate this call.");
			internalPostMessage();
		}
	}

	private static void internalPostMessage()
	{
		// Each message gets a new application-modal shell as its parent, disposed afterwards.
		Shell shell = new Shell(SWT.APPLICATION_MODAL);

		assert (Display.getCurrent() != null);

		switch (m_nType)
		{
		default:
			// the case should only be MessageDialog.INFORMATION;
			// any other type is shown as information too.
			MessageDialog.openInformation(shell, m_strTitle, m_strMessage);
			break;
		case MessageDialog.WARNING:
			MessageDialog.openWarning(shell, m_strTitle, m_strMessage);
			break;
		case MessageDialog.ERROR:
			MessageDialog.openError(shell, m_strTitle, m_strMessage);
			break;
		}
		shell.dispose();
	}
}
