/*
 * Wizard that collects a new toolchain over three pages: install location, tool paths, then
 * general information. The location page is shared with the other two, which depend on it.
 * performFinish reads all three pages and builds a mutable toolchain from the transient factory.
 * It keeps that toolchain for getTransientToolchain, which returns null until finish succeeds.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.data.StringId;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.TransientToolchainFactory;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.wizard.TSWizard;

public class NewToolchainWizard extends TSWizard {

	private final ToolchainPreferencePage parentPage;
	private IMutableToolchain transientToolchain;
	
	public NewToolchainWizard(ToolchainPreferencePage page) {
		super();
		parentPage = page;
	}
	
	public ToolchainPreferencePage getParentPage() {
		return parentPage;
	}
	
	public IToolchain getTransientToolchain() {
		return transientToolchain;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		setWindowTitle(SdkUIPlugin.getDefault().getMessage("NewToolchainWizard_WindowTitle"));
		
		InstallLocationPage locPage = new InstallLocationPage();
		// Pages are shown in the order they are added, so the location page comes first and its
		// nextPressed fills the two later pages.
		addPage(locPage);
		addPage(new ToolInfoPage(locPage));
		addPage(new ToolchainGeneralInfoPage(locPage));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		InstallLocationPage locPage = (InstallLocationPage)getActualPage(InstallLocationPage.NAME);
		ToolInfoPage toolPage = (ToolInfoPage)getActualPage(ToolInfoPage.NAME);
		ToolchainGeneralInfoPage generalPage = (ToolchainGeneralInfoPage)getActualPage(ToolchainGeneralInfoPage.NAME);
		StringId newId = new StringId(generalPage.getHelper().getId());
		// The id typed on the general page and the scope chosen on the location page fix the
		// toolchain's identity and type before any other field is set.
		transientToolchain = TransientToolchainFactory.getInstance().newToolchain(
				newId, locPage.getToolchainType());
		generalPage.getHelper().updateToolchain(transientToolchain, false);
		// getInstallLocation returns native separators; the location is passed through
		// PathConverter.getUnixPath before it is stored.
		transientToolchain.setPathString(PathConverter.getUnixPath(locPage.getInstallLocation()));
		// updateToolchain removes all existing tools before adding the rows that have a path or
		// name.
		toolPage.getHelper().updateToolchain(transientToolchain);
		return true;
	}
}
