/*
 * Adds a custom page to the CDT new-project wizard on which the user picks a cross toolchain from
 * the SDK toolchain manager. The page counts as complete only while a toolchain is selected, and
 * each combo selection makes the wizard container re-query completeness. As a Runnable, run looks
 * up the page instance registered under PAGE_ID and takes the project from its wizard. Inside a
 * workspace operation it sets the chosen toolchain on every configuration of the project and, on
 * Windows, the binary parsers. It then runs a full build of the scanner configuration builder.
 * Most IDialogPage setters are empty, and the getters return fixed strings.
 */
package com.obdeto.ide.cdev.ui.managedbuild;

import com.obdeto.core.OSInfo;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.ui.ToolchainComboHelper;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageData;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ToolchainWizardPage extends MBSCustomPage implements Runnable {

	private Control control;
	private ToolchainComboHelper toolchainHelper;

	public static final String PAGE_ID = "com.obdeto.ide.cdev.ui.managedbuild.toolchainpage"; //$NON-NLS-1$

	public ToolchainWizardPage(String pageID) {
		super(pageID);
	}
	public ToolchainWizardPage() {
		super(PAGE_ID);
	}

	@Override
	protected boolean isCustomPageComplete() {
		// The helper is null until createControl has run, so the page reports itself incomplete
		// before its controls exist.
		if (toolchainHelper == null)
			return false;
		if (toolchainHelper.getSelectedToolchain() != null)
			return true;
		else
			return false;
	}
	public String getName() {
		return "Select a Toolchain";
	}

	private class ToolchainSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// Makes the container call isCustomPageComplete again, so the Next and Finish buttons
			// follow the current selection.
			ToolchainWizardPage.this.getWizard().getContainer().updateButtons();
		}
	}
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite usercomp = new Composite(parent, SWT.NONE);
		usercomp.setLayout(new GridLayout(2, false));

		Label label = new Label(usercomp, SWT.NONE);
		label.setText("Cross Toolchain:");

		toolchainHelper = new ToolchainComboHelper(usercomp, SWT.SINGLE | SWT.BORDER);
		toolchainHelper.setToolchains(
				SdkPlugin.getToolchainManager().getToolchains());

		toolchainHelper.getCombo().addSelectionListener(new ToolchainSelectionListener());

		// Kept so that getControl, setVisible and dispose can reach the composite; all three
		// dereference it and so need createControl to have run first.
		control = usercomp;

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose() {
		control.dispose();

	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#getControl()
	 */
	public Control getControl() {
		return control;
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#getDescription()
	 */
	public String getDescription() {
		return "Select a Toolchain";
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#getErrorMessage()
	 */
	public String getErrorMessage() {
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#getImage()
	 */
	public Image getImage() {
		return wizard.getDefaultPageImage();
	}

	public String getMessage() {
		return "Select a toolchain";
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#getTitle()
	 */
	public String getTitle() {
		return "Select toolchain";
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#performHelp()
	 */
	public void performHelp() {

	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setDescription(java.lang.String)
	 */
	public void setDescription(String description) {

	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setImageDescriptor(org.eclipse.jface.resource.ImageDescriptor)
	 */
	public void setImageDescriptor(ImageDescriptor image) {

	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {

	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		control.setVisible (visible);
	}

	public IToolchain getSelectedToolchain(){
		return toolchainHelper.getSelectedToolchain();
	}
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		addTimeStormCustomInfo();
	}
	private void addTimeStormCustomInfo(){

		MBSCustomPageData mbsCustomPageData = MBSCustomPageManager
		.getPageData(PAGE_ID);
		// The page is read back from MBSCustomPageManager rather than taken from this, so run acts
		// on the instance the wizard registered under PAGE_ID.
		ToolchainWizardPage toolchainWizardPage = (ToolchainWizardPage) mbsCustomPageData
		.getWizardPage();
		final CDTCommonProjectWizard wizard = (CDTCommonProjectWizard)toolchainWizardPage
		.getWizard();

		final IProject project = wizard.getProject(true, true);
		final IToolchain tc = toolchainWizardPage.getSelectedToolchain();
		try {
			// The operation is run with a null progress monitor. Its exceptions are only logged,
			// not rethrown, so the scanner-config build below still runs even when setup failed.
			new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor)
						throws CoreException, InvocationTargetException,
						InterruptedException {
					setupToolchain(project, tc);
					setBinaryParser(project);
				}
			}.run(null);
		} catch (InterruptedException ie) {
			CDevUIPlugin.getDefault().log(ie);
		} catch (InvocationTargetException ite) {
			CDevUIPlugin.getDefault().log(ite.getTargetException());
		}

		// rebuild scanner config
  		try {
			// Runs only the scanner configuration builder, with an empty argument map, so that
			// discovered settings are recomputed after the toolchain has been changed.
			wizard.getProject(true, true)
				 .build(IncrementalProjectBuilder.FULL_BUILD,
					 			"org.eclipse.cdt.managedbuilder.core.ScannerConfigBuilder", //$NON-NLS-1$
				 				new HashMap<String,String>(), null);

			 } catch (CoreException e) {
						CDevUIPlugin.getDefault().log(e);
			 }
		}

	private void setBinaryParser(IProject project) {
		// On any other OS the project's binary parser settings are left untouched.
		if(OSInfo.isWindows()) {
			ICDescriptorOperation op = new ICDescriptorOperation(){
				public void execute(ICDescriptor descriptor, IProgressMonitor monitor) throws CoreException {
					// Clears the entries under the binary parser id before adding two, so that
					// afterwards ELF and PE are the registered parsers and repeated runs add no
					// duplicates.
					descriptor.remove(CCorePlugin.BINARY_PARSER_UNIQ_ID);
					descriptor.create(CCorePlugin.BINARY_PARSER_UNIQ_ID, "org.eclipse.cdt.core.ELF");
					descriptor.create(CCorePlugin.BINARY_PARSER_UNIQ_ID, "org.eclipse.cdt.core.PE");
				}
			};
			try { CCorePlugin.getDefault().getCDescriptorManager().runDescriptorOperation(project, op, null); }
			catch (CoreException e1) { CDevPlugin.getDefault().log(e1); }
		}
	}

	private void setupToolchain(IProject project, IToolchain tc) {
		IManagedBuildInfo cdtBuildInfo;
		try {
			cdtBuildInfo = ManagedBuildManager.getBuildInfo(project);
			IConfiguration[] configs = cdtBuildInfo.getManagedProject().getConfigurations();

			// Every configuration of the managed project gets the same toolchain, with no check
			// here that tc is non-null.
			for (int i = 0; i < configs.length; ++i)
				TimeStormCNature.setToolchain(configs[i], tc);
			// Build info is saved once, after the loop. A BuildException from any configuration
			// jumps to the catch, which skips the save and leaves the remaining configurations
			// unchanged.
			ManagedBuildManager.saveBuildInfo(project, true);

		} catch (BuildException ex) {
			CDevPlugin.getDefault().log(ex);
		}

	}

}
