/*
 * Edits how a target receives downloaded files: by FTP, by SCP, by NFS or not at all, using four
 * radio buttons that switch between an FTP/SCP panel and an NFS panel. showTarget copies a
 * Target's download settings into the widgets. validate checks them and throws an Exception for an
 * error or a WarningException for advice. updateElement writes every field back into that same
 * Target. Modify listeners are taken off while showTarget fills the fields and put back
 * afterwards, and choosing NFS also checks the RFS base folder, which decides whether the
 * destination folder controls are enabled.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.core.WarningException;
import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.ui.SWTUtil;
import com.obdeto.core.ui.components.TSComposite;
import com.obdeto.core.ui.dialogs.FolderDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class DownloadTab extends TargetTab {
	/**
	 * Set by showTarget and written by updateElement, so showTarget must run before updateElement.
	 */
	private Target target;
	private Button nfsRadioButton;
	private Button ftpRadioButton;
	private Button scpRadioButton;
	/**
	 * All four radio buttons have the same parent composite, so SWT treats them as one group and a
	 * click on one clears the others.
	 */
	private Button noneRadioButton;

	private TSComposite nfsComposite;
	private TSComposite ftpScpComposite;

	private Text nfsBaseTextField;
	private Text nfsFolderTextField;
	private Text ftpScpIPAddressTextField;
	private Text ftpScpUserNameTextField;
	private Text ftpScpPasswordTextField;
	private Text ftpScpDirectoryTextField;
	private Button linkToTelnetSshButton;
	private Button browseNFSDestinationFolderButton;

	private class BrowseNFSBaseDirectoryButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// When the dialog returns null the field keeps its current text.
			String folder = new FolderDialog(SWTUtil.getShell(tabItem)).show();
			if (folder != null)
				nfsBaseTextField.setText(folder);
		}
	}
	
	private class BrowseNFSDestinationDirectoryButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// When the dialog returns null the field keeps its current text.
			String folder = new FolderDialog(SWTUtil.getShell(tabItem)).show();
			if (folder != null)
				nfsFolderTextField.setText(folder);
		}
	}

	/**
	 * Handles clicks on the radio buttons and the link check box: panel enablement and the NFS
	 * base check run first, then the inherited handling.
	 */
	private class RadioButtonListener extends ButtonListener {
		public void widgetSelected(SelectionEvent e) {
			updatePanelEnablement();
			super.widgetSelected(e);
		}
	}
	

	public DownloadTab(TabFolder tabFolder, TargetsEditView targetsEditView) {
		super(tabFolder, targetsEditView);
		// Must be assigned before createUI, because createUI registers this listener on each radio
		// button and on the check box.
		buttonListener = new RadioButtonListener();
		createUI();
	}

	private void updatePanelEnablement() {
		nfsComposite.setEnabled(nfsRadioButton.getSelection());
		ftpScpComposite.setEnabled(scpRadioButton.getSelection() || ftpRadioButton.getSelection());
		if (nfsRadioButton.getSelection()) {
			try {
				validateRFSBaseFolder();
			} catch (Exception ex) {
				setErrorMessage(ex.getMessage());
			}
		}
	}

	private void createUI() {
		tabItem.setText("Download");
		tabItem.setImage(CommUIPlugin.getDefault().getImage("icons/download.gif"));
		((GridLayout) composite.getLayout()).numColumns = 3;

		// FTP, SCP and None fill the three cells of the first row, and the FTP/SCP panel takes the
		// next row; the NFS radio and the NFS panel each take a full row below it.
		createFTPSCP();
		createNFS();

		ftpRadioButton.setSelection(true);
		// setSelection fires no event, so the NFS button's listeners for RADIO_BUTTON_SELECTED are
		// notified by hand after FTP becomes the default.
		nfsRadioButton.notifyListeners(RADIO_BUTTON_SELECTED, new Event());
	}

	private void createNFS() {
		// create a radio button
		GridData gridData = new GridData();
		// Spans all three columns so the NFS radio sits alone on its row.
		gridData.horizontalSpan = 3;
		nfsRadioButton = SWTUtil.createRadioButton(composite, "NF&S");
		nfsRadioButton.setLayoutData(gridData);
		nfsRadioButton.addSelectionListener(buttonListener);

		// create a composite
		nfsComposite = new TSComposite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		nfsComposite.setLayoutData(gridData);
		// Three columns per row: label, text field, browse button.
		GridLayout gridLayout = new GridLayout(3, false);
		nfsComposite.setLayout(gridLayout);

		// create a label, text and button
		SWTUtil.createLabel(nfsComposite, "RFS Base Directory:");
		nfsBaseTextField = SWTUtil.createText(nfsComposite, SWT.BORDER);
		Button browseNFSBaseFolder = SWTUtil.createPushButton(nfsComposite, "&Browse...", null);
		browseNFSBaseFolder.addSelectionListener(new BrowseNFSBaseDirectoryButtonListener());

		// create a label, text and button
		SWTUtil.createLabel(nfsComposite, "Destination Directory:");
		nfsFolderTextField = SWTUtil.createText(nfsComposite, SWT.BORDER);
		browseNFSDestinationFolderButton = SWTUtil.createPushButton(nfsComposite, "B&rowse...", null);
		browseNFSDestinationFolderButton.addSelectionListener(new BrowseNFSDestinationDirectoryButtonListener());
		// Starts disabled; only validateRFSBaseFolder enables it, once the base directory passes.
		browseNFSDestinationFolderButton.setEnabled(false);
	}

	private void createFTPSCP() {
		// create the radio buttons
		ftpRadioButton = SWTUtil.createRadioButton(composite, "&FTP");
		ftpRadioButton.addSelectionListener(buttonListener);
		scpRadioButton = SWTUtil.createRadioButton(composite, "S&CP");
		scpRadioButton.addSelectionListener(buttonListener);
		noneRadioButton = SWTUtil.createRadioButton(composite, "N&one");
		noneRadioButton.addSelectionListener(buttonListener);

		// create a composite
		ftpScpComposite = new TSComposite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		ftpScpComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		ftpScpComposite.setLayout(gridLayout);

		// create labels and text fields
		SWTUtil.createLabel(ftpScpComposite, "IP Address:");
		ftpScpIPAddressTextField = SWTUtil.createText(ftpScpComposite, SWT.BORDER);

		SWTUtil.createLabel(ftpScpComposite, "User Name:");
		ftpScpUserNameTextField = SWTUtil.createText(ftpScpComposite, SWT.BORDER);

		SWTUtil.createLabel(ftpScpComposite, "Password:");
		ftpScpPasswordTextField = SWTUtil.createText(ftpScpComposite, SWT.BORDER);
		// Shows '*' for each character, but getText still returns the typed password, which
		// updateElement stores.
		ftpScpPasswordTextField.setEchoChar('*');

		SWTUtil.createLabel(ftpScpComposite, "Destination Directory:");
		ftpScpDirectoryTextField = SWTUtil.createText(ftpScpComposite, SWT.BORDER);

		linkToTelnetSshButton = SWTUtil.createButton(ftpScpComposite, "&Link To Execution", SWT.CHECK, null);
		linkToTelnetSshButton.setSelection(true);
		// Uses the radio listener, so ticking the box also reruns panel enablement.
		linkToTelnetSshButton.addSelectionListener(buttonListener);
	}

	public void showTarget(Target target) {
		// SWT's setText raises Modify events, so the listeners come off first and loading a target
		// does not look like an edit; on the first call nothing is registered yet.
		removeListeners();
		this.target = target;
		String downloadType = target.getDownloadType();
		// setSelection does not clear sibling radios, so each of the four is set from the type. A
		// type that matches none of them leaves all four cleared, and getDownloadType then reports
		// FTP. downloadType must not be null, because equals is called on it.
		ftpRadioButton.setSelection(downloadType.equals(FTP));
		scpRadioButton.setSelection(downloadType.equals(SCP));
		nfsRadioButton.setSelection(downloadType.equals(NFS));
		noneRadioButton.setSelection(downloadType.equals(NONE));

		ftpScpIPAddressTextField.setText(target.getDownloadIPAddress());
		ftpScpUserNameTextField.setText(target.getDownloadUserName());
		ftpScpPasswordTextField.setText(target.getDownloadPassword());
		ftpScpDirectoryTextField.setText(target.getDownloadDestinationDirectory());

		nfsBaseTextField.setText(target.getDownloadNFSBaseDirectory());
		nfsFolderTextField.setText(target.getDownloadNFSDestinationDirectory());

		linkToTelnetSshButton.setSelection(target.getDownloadLinkedToExecution());
		nfsRadioButton.notifyListeners(RADIO_BUTTON_SELECTED, new Event());
		addListeners();
		// Runs last so that enablement and the NFS base check see the loaded values.
		updatePanelEnablement();
	}

	public void validate() throws Exception {
		// The FTP/SCP fields are checked whatever type is selected, so NFS and None also need them
		// filled; the checks stop at the first failure.
		if (isBlank(ftpScpIPAddressTextField))
			throw new Exception("Enter non-blank value for FTP / SCP IP address");
		if (isBlank(ftpScpUserNameTextField))
			throw new Exception("Enter non-blank value for FTP / SCP user name");
		if (isBlank(ftpScpDirectoryTextField))
			throw new Exception("Enter non-blank value for FTP / SCP destination directory");
		if (nfsRadioButton.getSelection()) {
			// Any failure in the base checks disables the destination field and its browse button
			// before the exception is rethrown, so the destination cannot be edited against a bad
			// base.
			try {
				if (isBlank(nfsBaseTextField))
					throw new Exception("Enter non-blank value for RFS base directory");
				File file = new File(nfsBaseTextField.getText());
				// exists is tested before isDirectory, so a missing path reports "Invalid path"
				// and a regular file reports "Not a directory".
				if (!file.exists())
					throw new Exception("Invalid path");
				if (!file.isDirectory())
					throw new Exception("Not a directory");
				validateRFSBaseFolder();
			} catch (Exception e) {
				nfsFolderTextField.setEnabled(false);
				browseNFSDestinationFolderButton.setEnabled(false);
				throw e;
			}
			if(isBlank(nfsFolderTextField))
				throw new Exception("Enter non-blank value for NFS destination directory");

			File file = new File(nfsFolderTextField.getText());
			if (!file.exists())
				throw new Exception("Invalid path");
			if (!file.isDirectory())
				throw new Exception("Not a directory");
			// Passes when the destination lies in the base, for example "/rfs/home" in "/rfs".
			validateRFSDestinationFolder();
		}
		// The warning is thrown last, so it appears only when no hard error was found.
		if (isBlank(ftpScpPasswordTextField))
			throw new WarningException("Password may be required for FTP / SCP");
	}

	public void updateElement() {
		// Every field is written whatever type is chosen, so the values in the inactive panel are
		// kept in the target.
		target.setDownloadType(getDownloadType());
		target.setDownloadIPAddress(ftpScpIPAddressTextField.getText());
		target.setDownloadUserName(ftpScpUserNameTextField.getText());
		target.setDownloadPassword(ftpScpPasswordTextField.getText());
		target.setDownloadDestinationDirectory(ftpScpDirectoryTextField.getText());

		target.setDownloadNFSBaseDirectory(nfsBaseTextField.getText());
		target.setDownloadNFSDestinationDirectory(nfsFolderTextField.getText());

		target.setDownloadLinkedToExecution(linkToTelnetSshButton.getSelection());
	}

	private String getDownloadType() {
		// The radios are tested in a fixed order; when none is selected the result is FTP.
		if (ftpRadioButton.getSelection())
			return FTP;
		else if (scpRadioButton.getSelection())
			return SCP;
		else if (nfsRadioButton.getSelection())
			return NFS;
		else if (noneRadioButton.getSelection())
			return NONE;
		else
			return FTP;
	}

	/**
	 * Must list the same fields as removeListeners, or a field left out there would fire modify
	 * events while showTarget loads values.
	 */
	private void addListeners() {
		nfsBaseTextField.addModifyListener(modifyListener);
		nfsFolderTextField.addModifyListener(modifyListener);
		ftpScpIPAddressTextField.addModifyListener(modifyListener);
		ftpScpUserNameTextField.addModifyListener(modifyListener);
		ftpScpPasswordTextField.addModifyListener(modifyListener);
		ftpScpDirectoryTextField.addModifyListener(modifyListener);
	}

	private void removeListeners() {
		nfsBaseTextField.removeModifyListener(modifyListener);
		nfsFolderTextField.removeModifyListener(modifyListener);
		ftpScpIPAddressTextField.removeModifyListener(modifyListener);
		ftpScpUserNameTextField.removeModifyListener(modifyListener);
		ftpScpPasswordTextField.removeModifyListener(modifyListener);
		ftpScpDirectoryTextField.removeModifyListener(modifyListener);
	}

	// external methods
	public boolean isDownloadLinkedToExecution() {
		// True only when FTP or SCP is chosen and the box is ticked; with NFS or None the result
		// is false even when the box is ticked.
		if ((scpRadioButton.getSelection() || ftpRadioButton.getSelection()) && linkToTelnetSshButton.getSelection())
			return true;
		return false;
	}

	// usual methods
	public void dispose() {
	}
	
	/**
	 * This method validates the base folder as RFS base directory.
	 * Base directory should have at least the following folders: bin,
	 * etc, lib, sbin
	 * @throws Exception If the base directory is not a RFS base.
	 */
	private void validateRFSBaseFolder() throws Exception{
		File rfsBaseFolder = new File(nfsBaseTextField.getText());
		// File.list returns null when the path is not a readable directory, and an empty directory
		// gives a zero-length array; both are treated as invalid.
		String[] files = rfsBaseFolder.list();
		if (files == null || files.length == 0) {
			browseNFSDestinationFolderButton.setEnabled(false);
			throw new Exception("Not a valid RFS base directory");			
		}
		List listOfFiles = Arrays.asList(rfsBaseFolder.list());
		// Requires entries named bin, etc, lib and sbin. list returns the names of files and
		// folders alike, so this checks names only. Example: a base listing bin, etc, lib, sbin
		// and usr passes, while one without sbin fails.
		if (listOfFiles.contains("bin") && 
				listOfFiles.contains("etc") &&
				listOfFiles.contains("lib") &&
				listOfFiles.contains("sbin")) {
			nfsFolderTextField.setEnabled(true);
			browseNFSDestinationFolderButton.setEnabled(true);
			return;
		} else {
			// Failure disables only the browse button; the text field is left as it is.
			browseNFSDestinationFolderButton.setEnabled(false);
			throw new Exception("Not a valid RFS base directory");
		}
	}
	
	/**
	 * Checks that the destination directory lies in the RFS base directory.
	 * @throws Exception If the destination is not below the RFS base directory.
	 */
	private void validateRFSDestinationFolder() throws Exception 
	{
		String baseFolder = nfsBaseTextField.getText();
		String destinationFolder = nfsFolderTextField.getText();
		
		// Path.isPrefixOf compares whole segments, so "/rfs" is not a prefix of "/rfsdata/home",
		// and a destination equal to the base passes.
		if (!new Path(baseFolder).isPrefixOf(new Path(destinationFolder))) {
			throw new Exception("Destination directory should be a sub-folder of the selected RFS Base directory");
		}
	}
}
