package com.obdeto.core.ui.licensing;

import com.obdeto.core.alpha.licensing.TimeStormLicense;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * UI for displaying license exceptions.
 */
public class LicenseUI {
	
	/**
	 * Displays the license error dialog.  This method blocks
	 * in the UI thread.
	 */
	public static void showLicenseErrorDialog(final Plugin plugin, final TimeStormLicense license) {
		Display display = Display.getDefault();
		// syncExec runs the dialog on the UI thread, and the caller waits until the dialog closes
		// because open blocks.
		display.syncExec(new Runnable() {
			public void run() {
				// This needs an active workbench window to supply the parent shell.
				Dialog dlg = newLicenseErrorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), plugin, license);
				dlg.open();				
			}});		
	}

	/**
	 * Creates an AbstractLaunchConfigurationTab that the user will see when 
	 * their launch configuration does not correspond to a valid license.
	 * This method can be called by org.eclipse.debug.ui.launchConfigurationTabs implementers.
	 */
	public static AbstractLaunchConfigurationTab newLicenseErrorTab(Plugin plugin, TimeStormLicense license) {
		return new LicenseErrorTab(plugin, license);
	}
	
	/**
	 * Creates a composite that the user will see when the user lacks
	 * a valid license.
	 */
	public static Composite newLicenseErrorComposite(Composite parent, Plugin plugin, TimeStormLicense license) {
		// A new child composite receives the layout set by populateComposite, so the caller's
		// parent layout is left unchanged.
		Composite composite = new Composite(parent, SWT.NONE);
		
		LicenseErrorComposite lec = new LicenseErrorComposite();
		lec.populateComposite(composite, plugin, license);		
		
		return composite;		
	}
	
	public static Dialog newLicenseErrorDialog(Shell shell, Plugin plugin, TimeStormLicense license) {
		// A null shell falls back to the active workbench window's shell.
		if (shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		return new LicenseErrorDialog(shell, plugin, license);		
	}
	
	/**
	 * Creates a wizard page that indicates that the user lacks
	 * a valid license.
	 * 
	 * @param wizard the wizard to which the page will belong
	 */
	public static IWizardPage newLicenseErrorWizardPage(IWizard wizard, Plugin plugin, TimeStormLicense license) {
		return new LicenseErrorWizardPage(plugin, license);
	}
}
