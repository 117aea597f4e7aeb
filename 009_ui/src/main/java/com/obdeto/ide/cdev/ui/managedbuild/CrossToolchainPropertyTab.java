/*
 * Provides a managed-build property tab with a label and a toolchain combo that reads and writes
 * the toolchain recorded on a build configuration through TimeStormCNature. createControls fills
 * the combo from the SDK toolchain manager, then calls updateData to select the saved toolchain,
 * and from then on writes each combo change straight to the configuration of the page's current
 * resource description. performApply copies the toolchain id from the source configuration to the
 * destination one. canBeVisible shows the tab only for projects whose configuration passes
 * isTimeStormConfig.
 */
package com.obdeto.ide.cdev.ui.managedbuild;

import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.ui.ToolchainComboHelper;
import com.obdeto.ide.cdev.TimeStormCNature;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CrossToolchainPropertyTab extends AbstractCBuildPropertyTab  {

	private ToolchainComboHelper toolchainHelper;

	@Override
	protected void performApply(ICResourceDescription src,
			ICResourceDescription dst) {
		try {
			// The id comes from src's configuration, not from the combo; the combo's modify
			// listener has already written each selection to the configuration of
			// page.getResDesc().
			String tc = TimeStormCNature.getToolchainId(getCfg(src.getConfiguration()));
			TimeStormCNature.setToolchainId(getCfg(dst.getConfiguration()), tc);
		} catch (BuildException e) {
			// log the error
			(CDevUIPlugin.getDefault()).log("Error saving the selected toolchain", e);
		}
	}

	@Override
	protected void performDefaults() {
	}

	@Override
	protected void updateData(ICResourceDescription cfg) {


		try {
			// select saved toolchain
			toolchainHelper.setSelectedToolchain(
					TimeStormCNature.getToolchain(getCfg(cfg.getConfiguration())));
		} catch (BuildException e) {
			// log the error
			(CDevUIPlugin.getDefault()).log("Error selecting the toolchain ", e);

		}

	}

	@Override
	protected void updateButtons() {

	}

	 /**
	  * Creates the combo before calling updateData, which dereferences toolchainHelper and would
	  * fail on a null field.
	  */
	 protected void createControls(Composite parent){
	  super.createControls(parent);
	  usercomp.setLayout(new GridLayout(2, false));

	  Label label = new Label(usercomp, SWT.NONE);
	  label.setText("Cross Toolchain:");

	  toolchainHelper = new ToolchainComboHelper(usercomp, SWT.SINGLE | SWT.BORDER);
	  toolchainHelper.setToolchains(
			  SdkPlugin.getToolchainManager().getToolchains());

	  // Runs before the modify listener is attached, so selecting the saved toolchain is not
	  // written back through the listener.
	  updateData(page.getResDesc());

	  toolchainHelper.getCombo().addModifyListener(new ModifyListener() {

		public void modifyText(ModifyEvent e) {
			try {
				TimeStormCNature.setToolchain(getCfg(page.getResDesc().getConfiguration()),
						toolchainHelper.getSelectedToolchain());
			} catch (BuildException ex) {
				(CDevUIPlugin.getDefault()).log(ex);
			}
		}
	  });


	 }
	public boolean canBeVisible (){

		// Returns false for any element that is not an IProject, so folder and file property pages
		// never show the tab.
		if (page.getElement() instanceof IProject &&
				TimeStormCNature.isTimeStormConfig(getCfg()))
			return true;
		else
			return false;
	}

}
