package com.obdeto.core.sdk.ui;

import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.ui.dialogs.ThreadSafeMessageDialog;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A collection of helpful routines for various build-related operations.
 */
public class BuildUtil {

	/**
	 * Get the standard Workbench UI display thread 
	 * @return an SWT Display object representing the IDE's UI
	 */
	public static Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}
	
	private static class FetchConsoleRunnable implements Runnable {
        public IConsole console;
        
        public CoreException coreException = null;
        
        public void run() {
            console = CCorePlugin.getDefault().getConsole();
        }
	}
	
	/**
	 * Retrieves the CDT console, starts it for the project and returns its OutputStream
	 * @param currProject the current active project
	 */
	public static ConsoleOutputStream getConsoleOutputStream(IProject currProject) throws CoreException {
		FetchConsoleRunnable runner = new FetchConsoleRunnable();
		// syncExec blocks until the runnable has finished on the UI thread, so the runner's fields
		// are set when read below.
		BuildUtil.getDisplay().syncExec(runner);
		if(runner.coreException != null)
			throw runner.coreException;
		IConsole console = runner.console;
		console.start(currProject);
		return console.getOutputStream();
	}

	/**
	 * Popup a message dialog from a non-UI thread.
	 * @param messageType the type of message dialog to present.
	 * @param title the title of the dialog
	 * @param message the message to be presented
	 */
    public static void asyncMessage(final int messageType,
						            final String title,
						            final String message){
		Runnable messageRunnable = new Runnable(){
			public void run(){
				ThreadSafeMessageDialog.open(messageType, title, message);
			}
		};
	    // Returns at once, and the dialog opens later on the UI thread, so a worker thread is not
	    // blocked.
	    BuildUtil.getDisplay().asyncExec(messageRunnable);
	}
	
	/**
	 * Checks the given toolchain. If the toolchain is missing or reports errors,
	 * each error line is added as a problem marker on the file and the monitor is canceled.
	 * @param file the file on which problem markers are created
	 * @param tc the IToolchain to evaluate.  Can be null
	 * @param monitor the progress monitor that is canceled in case of problems
	 */
	public static void confirmToolchain(IFile file, IToolchain tc, IProgressMonitor monitor) throws OperationCanceledException, CoreException {
		String errors;
		// A missing toolchain is reported the same way as a failing check.
		if (tc == null) {
			errors = "Toolchain for the project is missing"; //$NON-NLS-1$
		} else {
			errors = tc.check();
		}
		// A null or empty check result means no errors. On errors the monitor is canceled rather
		// than an exception thrown, so callers must test isCanceled.
		if (errors != null && (!errors.equals(""))) {
			createMarkers(file, errors);
			monitor.setCanceled(true);
		}
	}

	/**
	 * Creates an error problem marker on the file for each non-empty line of the errors.
	 * Does nothing if the file does not exist.
	 */
	public static void createMarkers(IFile file, String errors) throws CoreException {
		// If the file does not exist the errors are dropped, although confirmToolchain still
		// cancels the monitor.
		if (file.exists()) {
			// Each line becomes its own marker and blank lines are skipped. Existing markers are
			// kept, so repeated calls add duplicates.
			String[] msg = errors.split("\n");
			for (int i = 0; i < msg.length; i++) {
				if(msg[i] != null && !msg[i].equals("")){
					IMarker marker = file.createMarker(IMarker.PROBLEM);
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
					marker.setAttribute(IMarker.MESSAGE, msg[i]);
				}
			}
		}
	}

}
