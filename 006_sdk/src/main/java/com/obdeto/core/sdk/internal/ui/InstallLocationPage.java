/*
 * Wizard page that asks for a toolchain install directory and a scope (workspace, user or site).
 * createControl builds the location field, browse button and scope radios. It then enables the
 * radios from the toolchain manager, runs an initial validation and picks a default scope. Each
 * edit of the location re-runs validate, which checks the scopes first and then the location.
 * nextPressed detects toolchains in the directory and has the user choose when there are several.
 * It then fills the ToolInfoPage and ToolchainGeneralInfoPage with the result, or with null to
 * clear them.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainDetector;
import com.obdeto.core.sdk.core.IToolchainDetector.IDetectedToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.core.TransientToolchainFactory;
import com.obdeto.core.sdk.internal.ToolchainDetector;
import com.obdeto.core.sdk.internal.ui.ChooseDetectedDialog.ToolchainWrapper;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.wizard.ValidatedTSWizardPage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class InstallLocationPage extends ValidatedTSWizardPage {

	public static final String NAME = "InstallLocationPage";
	
	private Text locationText;
	private Button browseButton;
	private Button siteScopeButton;
	private Button userScopeButton;
	private Button workspaceScopeButton;
	/**
	 * Created once per page with the transient factory; nextPressed uses it both to detect and to
	 * build the chosen toolchain.
	 */
	private IToolchainDetector detector = new ToolchainDetector(TransientToolchainFactory.getInstance());
	
	public InstallLocationPage() {
		super(NAME, SdkUIPlugin.getDefault().getMessage("InstallLocationPage_Title"), null);
		setDescription(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_Desc"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData;
		GridLayout gridLayout;
		
		gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);

		Composite locComp = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		locComp.setLayoutData(gridData);
		gridLayout = new GridLayout(2, false);
		locComp.setLayout(gridLayout);
		
		locationText = new Text(locComp, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		locationText.setLayoutData(gridData);
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke and also when browsePressed sets the text
				// programmatically.
				validate();
			}
		});
		
		browseButton = new Button(locComp, SWT.PUSH);
		browseButton.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_Browse"));
		browseButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				browsePressed();
			}
		});
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		browseButton.setLayoutData(gridData);
		
		Composite scopeComp = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		scopeComp.setLayoutData(gridData);
		gridLayout = new GridLayout(1, false);
		scopeComp.setLayout(gridLayout);

		Label scopeTitle = new Label(scopeComp, SWT.LEFT);
		scopeTitle.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_ScopeTitle"));
		scopeTitle.setFont(JFaceResources.getBannerFont());
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		scopeTitle.setLayoutData(gridData);
		
		workspaceScopeButton = new Button(scopeComp, SWT.RADIO);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		workspaceScopeButton.setLayoutData(gridData);
		
		userScopeButton = new Button(scopeComp, SWT.RADIO);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		userScopeButton.setLayoutData(gridData);
		
		siteScopeButton = new Button(scopeComp, SWT.RADIO);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		siteScopeButton.setLayoutData(gridData);		
		
		// Must come first: both initialValidation and initialSelection read the enabled state that
		// updateButtons sets.
		updateButtons();
		// Leaves the page incomplete until the user edits the location.
		initialValidation();
		initialSelection();
		setControl(composite);
	}
	
	/**
	 * Selects the first enabled scope in the order workspace, user, site. If none is enabled,
	 * nothing is selected and getToolchainType falls back to workspace.
	 */
	private void initialSelection() {
		if (workspaceScopeButton.getEnabled()) {
			workspaceScopeButton.setSelection(true);
		} else if (userScopeButton.getEnabled()) {
			userScopeButton.setSelection(true);
		} else if (siteScopeButton.getEnabled()) {
			siteScopeButton.setSelection(true);
		}
	}
	
	/**
	 * Scope codes used here and in getToolchainType are IToolchain.USER_TYPE, SITE_TYPE and
	 * WORKSPACE_TYPE.
	 */
	private void updateButtons() {
		IToolchainManager tcManager = SdkPlugin.getToolchainManager();
		userScopeButton.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_UserScope"));
		userScopeButton.setEnabled(tcManager.canCreateToolchain(IToolchain.USER_TYPE));
		workspaceScopeButton.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_WorkspaceScope"));
		workspaceScopeButton.setEnabled(tcManager.canCreateToolchain(IToolchain.WORKSPACE_TYPE));

		// Set the string based on enabled state and destination dir.
		if (tcManager.canCreateToolchain(IToolchain.SITE_TYPE)) {
			siteScopeButton.setEnabled(true);
			siteScopeButton.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_SiteScopeEnabled"));
		} else {
			siteScopeButton.setEnabled(false);
			// The disabled label names the site destination directory so the user can see which
			// directory needs write access.
			siteScopeButton.setText(
					"All users on this computer (" 
					+ tcManager.getDestinationDir(IToolchain.SITE_TYPE)
					+ " must be writable)");
		}
	}
	
	/**
	 * Checks only the scope buttons, not the location. It then forces the page incomplete whatever
	 * the result, so an empty location can't be accepted before the first edit triggers validate.
	 */
	private void initialValidation() {
		clearValidationState();		
		if (validateButtons()) {
			validateOK();
		}
		setPageComplete(false);		
	}
	
	/**
	 * Returns false only when all three scopes are disabled. Warnings can stack: with user and
	 * workspace both disabled but site enabled, both the user and workspace warnings are issued
	 * and true is returned.
	 */
	private boolean validateButtons() {
		// Validate the 'scope' radio buttons.
		if (!userScopeButton.getEnabled()) {
			if (workspaceScopeButton.getEnabled() || siteScopeButton.getEnabled()) {
				// If user scope is disabled, but we still have at least one
				// other option, it's just a warning.
				validateWarning(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_UserDisabledWarn"));
			} else {
				// If all three scopes are disabled, then this is an error.
				validateError(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_AllDisabledError"));
				return false;
			}	
		}
		if (!workspaceScopeButton.getEnabled()) {
			validateWarning(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_WorkspaceDisabledWarn"));
		}
		return true;
	}
	
	protected void validate() {
		clearValidationState();
		
		String location = getInstallLocation();
		
		// Scope errors are checked before the location, so an all-disabled error takes precedence
		// over any location problem.
		if (!validateButtons()) {
			return;
		}
		// Passes this page as the validation state, so validateLocation reports its own error or
		// warning and returns false to stop here.
		if (!ToolchainPreferencePage.validateLocation(location, this)) {
			return;
		}
		
		validateOK();
	}
	
	/**
	 * Opens a directory chooser starting at the nearest existing directory of the current
	 * location. Cancelling returns null and leaves the text unchanged.
	 */
	private void browsePressed() {
		DirectoryDialog dialog = new DirectoryDialog(browseButton.getShell());
		dialog.setText(SdkUIPlugin.getDefault().getMessage("InstallLocationPage_BrowseText"));
		String browseTarget = getBrowseTarget();
		if (browseTarget != null) {
			dialog.setFilterPath(browseTarget);
		}
		String newDir = dialog.open();
		if (newDir != null && newDir.length() > 0) {
			// Setting the text fires the modify listener, so validate runs on the new directory.
			locationText.setText(newDir);
		}
	}
	
	/**
	 * Walks up from the typed location to its nearest existing directory. For example,
	 * "/opt/tc/bin/gcc" where only "/opt" exists gives "/opt/" with a trailing separator. Returns
	 * null for an empty location or when no ancestor exists, as for a relative path whose parents
	 * run out.
	 */
	private String getBrowseTarget() {
		String location = getInstallLocation();
		if (location == null || location.equals("")) {
			return null;
		}
		File ret = new File(location);
		while (ret != null && !ret.isDirectory()) {
			ret = ret.getParentFile();
		}
		return ret == null ? null : ret.getAbsolutePath() + File.separatorChar;
	}
	
	public String getInstallLocation() {
		String location = locationText.getText();
		// Trimming keeps stray spaces from making the path invalid.
		location = location.trim();
		
		// Ensure that we have a canonical name (no UNIX paths on Windows)
		location = location.replace('/', File.separatorChar);		
		// On Windows "C:/tc" becomes "C:\tc"; where the separator is already '/', the text is
		// unchanged.
		return location;
	}
	
	/**
	 * Any state other than site or user, including no selection, maps to workspace.
	 */
	public int getToolchainType() {
		if (siteScopeButton.getSelection()) {
			return IToolchain.SITE_TYPE;
		} else if (userScopeButton.getSelection()) {
			return IToolchain.USER_TYPE;
		} else {
			return IToolchain.WORKSPACE_TYPE;
		}
	}
	
	/**
	 * Returns false only when the user cancels the choice dialog, which keeps the wizard on this
	 * page. Finding no toolchain, or failing to build one, still returns true, and the next pages
	 * are populated with null.
	 */
	public boolean nextPressed() {
		IDetectedToolchain detected[] = detector.detectToolchains(new File(getInstallLocation()));
		IDetectedToolchain toolchain = null;
		if (detected.length == 0) {
			toolchain = null;
		} else if (detected.length == 1) {
			toolchain = detected[0];
		} else {
			// Each detected toolchain is keyed by its own wrapper, with its compiler's absolute
			// path as the entry's value.
			Map nameMap = new HashMap();
			for (int i = 0; i < detected.length; i++) {
				nameMap.put(
						new ToolchainWrapper(detected[i]),
						detected[i].getCompiler().getAbsolutePath());
			}	
			
			ChooseDetectedDialog detectionDialog = new ChooseDetectedDialog(
						getShell(),
						SdkUIPlugin.getDefault().getMessage("InstallLocationPage_ChooseTCTitle"), 
						SdkUIPlugin.getDefault().getMessage("InstallLocationPage_ChooseTCMessage"),
						nameMap);
			int status = detectionDialog.open();
			
			if (status == Dialog.OK) {
				toolchain = detectionDialog.getChosenToolchain();
			} else {
				return false;
			}
		}

		IToolchain tc;
		if (toolchain == null) {
			tc = null;
		} else {
			try {
				tc = detector.makeToolchain(toolchain);
			} catch (CoreException ex) {
				// The failure is shown to the user but does not block navigation; tc stays null so
				// the next pages are cleared.
				ErrorDialog.openError(getShell(), null, null, ex.getStatus());
				tc = null;
			}
		}
		
		// Both pages are looked up by their NAME constants and cast, so they must have been added
		// to the wizard under those names.
		ToolInfoPage toolPage = (ToolInfoPage)getTSWizard().getActualPage(ToolInfoPage.NAME);
		toolPage.populate(tc);
		ToolchainGeneralInfoPage generalPage = (ToolchainGeneralInfoPage)getTSWizard().getActualPage(ToolchainGeneralInfoPage.NAME);
		generalPage.populate(tc);
		return true;
	}
}
