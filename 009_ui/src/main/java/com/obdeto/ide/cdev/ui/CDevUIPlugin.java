/*
 * Acts as the plugin activator for the UI bundle and as a workbench early-startup hook. The
 * constructor records the instance in a static field that getDefault returns. On Windows, start
 * runs cygpath once and shows an error dialog if the command fails to run or exits nonzero.
 * Default launch preferences are seeded into the workbench preference store.
 */
package com.obdeto.ide.cdev.ui;

import com.obdeto.core.OSInfo;
import com.obdeto.core.alpha.core.ObdeToUIPlugin;
import com.obdeto.core.process.ProcessRunner;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.ui.preferences.LaunchPreferencePage;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class CDevUIPlugin extends ObdeToUIPlugin implements IStartup{
	
	private static CDevUIPlugin plugin;
	
	public CDevUIPlugin()
	{
		// The static field is set only when the framework constructs this class, so getDefault
		// returns null before that.
		plugin = this;
	}
	
	public static CDevUIPlugin getDefault()
	{
		return plugin;
	}

	public void earlyStartup() {
		// The return value is ignored; the call is made only for its effect when the workbench
		// starts.
		CDevPlugin.getDefault();
	}

	@Override
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		
		if (OSInfo.isWindows())
		{
			// Verify that Cygwin is reachable through the PATH
			try 
			{
				String[] cmd = {"cygpath", "-w", "/"};
				// A nonzero exit code and an IOException (for example, no cygpath on the PATH)
				// both end in the same logged error and dialog.
				Process proc =  Runtime.getRuntime().exec(cmd);
				ProcessRunner runner = new ProcessRunner("cygpath", proc);
				if (runner.getExitValue() != 0)
				{
					getDefault().log(runner.dumpOutput(cmd, 0));
					cygErrorDlg();
				}
			} 
			catch (IOException e) 
			{
				getDefault().log(e);
				cygErrorDlg();
			}
		}
	}
	
	private void cygErrorDlg()
	{
		// The dialog is queued onto the display thread rather than opened inside start, and the
		// workbench window is looked up only when the runnable runs.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				Shell s = getDefaultWorkbenchWindow().getShell();
				MessageDialog.openError(s, "Cygwin Error", "Cygwin's bin directory is not in the PATH environment variable.");
			}
		});
	}

	protected void initializeDefaultPluginPreferences() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		LaunchPreferencePage.initDefaults(store);
	}	
}
