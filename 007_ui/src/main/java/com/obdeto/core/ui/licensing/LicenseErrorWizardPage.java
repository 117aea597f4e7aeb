package com.obdeto.core.ui.licensing;

import com.obdeto.core.alpha.licensing.TimeStormLicense;
import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page describing that the plugin has no valid license. 
 */
public class LicenseErrorWizardPage extends WizardPage {
	private Plugin fPlugin;
	private TimeStormLicense license;
	
	public LicenseErrorWizardPage(Plugin plugin, TimeStormLicense license) {
		// This string is the page name, not the visible title, which is set below.
		super("No valid license found"); //$NON-NLS-1$
		fPlugin = plugin;
		this.license = license;
		setTitle(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorTitle"));
		setErrorMessage(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorDescription"));
		// The page is never complete, which blocks Next and Finish in standard wizards.
		setPageComplete(false);
	}

	/**
	 * Creates a composite with a message indicating that the plugin
	 * has no license for this technology.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setControl(LicenseUI.newLicenseErrorComposite(parent, fPlugin, license));
	}
}
