/*
 * Plugin activator that keeps its latest instance in a static field for getDefault. On start it
 * forces the toolchain manager to initialize and then reads any recorded toolchain errors. If
 * there are any, it queues a warning dialog listing them on the UI thread. That dialog shows only
 * an OK button.
 */
package com.obdeto.core.sdk.ui;

import com.obdeto.core.alpha.core.ObdeToUIPlugin;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.ui.dialogs.WarningDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class SdkUIPlugin extends ObdeToUIPlugin implements IStartup {

	private static SdkUIPlugin fPlugin;
	
	/**
	 * The constructor.
	 */
	public SdkUIPlugin() {
		super();
		// Each construction overwrites the static instance, and getDefault returns null until one
		// exists.
		fPlugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static SdkUIPlugin getDefault() {
		return fPlugin;
	}

	/**
	 *@see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		// intentionally empty
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Initialize the toolchain manager before reading its errors.
		SdkPlugin.getToolchainManager();
		final String title = getDefault().getMessage(
				"ToolchainErrorDialog_Title"); //$NON-NLS-1$
		final String msg = getDefault().getMessage(
				"ToolchainErrorDialog_Msg"); //$NON-NLS-1$
		// Title, message, shell and status are captured as final locals so the queued Runnable can
		// use them when it runs later.
		final Shell shell = getDefaultWorkbenchWindow().getShell();
		final IStatus[] status = SdkPlugin.getToolchainErrors();
		if ((status != null) && (status.length != 0)) {
			// asyncExec queues the dialog instead of blocking activation while it waits for the
			// user.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					SdkUIPlugin.this
							.trace("About to show dialog for toolchain errors"); //$NON-NLS-1$
					final TcErrorDialog dialog = new TcErrorDialog(shell,
							title, msg, status, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL, true);
					dialog.open();
				}
			});
		}
	}
	
	private class TcErrorDialog extends WarningDialog {
		
		
		public TcErrorDialog(Shell parent, String title, String message,
				IStatus[] status, String okLabel, String cancelLabel, boolean detail) {
			super(parent, title, message, status, okLabel, cancelLabel, detail);
		}
		
		// Suppresses the cancel button.
		protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
			// Returning null for the cancel id leaves only OK, and every other id goes to the
			// superclass.
			if(id == Window.CANCEL) return null;
			return super.createButton(parent, id, label, defaultButton);
		}
	}
}
