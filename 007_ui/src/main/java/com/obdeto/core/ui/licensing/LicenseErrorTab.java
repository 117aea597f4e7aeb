package com.obdeto.core.ui.licensing;

import com.obdeto.core.alpha.licensing.TimeStormLicense;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.widgets.Composite;

/**
 * A tab which indicates that there is no valid license. 
 */
public class LicenseErrorTab extends AbstractLaunchConfigurationTab {
	private Plugin fPlugin;
	private TimeStormLicense license;
	
	public LicenseErrorTab(Plugin plugin, TimeStormLicense license) {
		fPlugin = plugin;
		this.license = license;
		// Set at construction so the tab reports an error as soon as it is shown.
		setErrorMessage("No valid license");
	}

	/**
	 * Creates a composite with a message indicating that the plugin
	 * has no license for this technology.
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setControl(LicenseUI.newLicenseErrorComposite(parent, fPlugin, license));		
	}

	/**
	 * Empty because this tab neither reads nor writes launch configuration attributes.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
	}

	public String getName() {
		return "License Error"; //$NON-NLS-1$
	}
	
	public boolean canSave() {
		// Returning false prevents saving the configuration while this tab is present.
		return false;
	}

}
