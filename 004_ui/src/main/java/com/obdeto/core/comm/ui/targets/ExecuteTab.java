/*
 * Edits how a target runs programs: over Telnet, over SSH or through a serial port, plus a shared
 * group with user name, password, working directory and a skip-login check box. showTarget loads a
 * Target's execution settings into the widgets with listeners detached. validate reports the first
 * error or warning, and updateElement writes every field back. Enablement depends on whether the
 * edit view reports that download is linked to execution. When it is, the Telnet/SSH panel and the
 * common controls are disabled, and syncDownloadAndExecution copies the download address, user,
 * password and directory into them.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.core.WarningException;
import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.ui.SWTUtil;
import com.obdeto.core.ui.components.TSComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class ExecuteTab extends TargetTab {
	/**
	 * Set by showTarget; updateElement and syncDownloadAndExecution write into this object.
	 */
	private Target target;
	private Button telnetRadioButton;
	private Button sshRadioButton;
	private Button serialRadioButton;

	private TSComposite serialComposite;
	private TSComposite telnetSshComposite;

	private Group commonComposite;

	private Text serialPortTextField;
	private BaudRateCombo baudRateCombo;
	private Text telnetSshIPAddressTextField;
	private Button telnetSerialNoLoginCheck;
	private Text telnetSshUserNameTextField;
	private Text telnetSshPasswordTextField;
	private Text telnetSshWorkingDirectoryTextField;

	private class RadioButtonListener extends ButtonListener {
		public void widgetSelected(SelectionEvent e) {
			updatePanelEnablement();
			super.widgetSelected(e);
		}
	}
	
	public ExecuteTab(TabFolder tabFolder, TargetsEditView targetsEditView) {
		super(tabFolder, targetsEditView);
		// Assigned before createUI, which registers this listener on the three radios and on the
		// skip-login box.
		buttonListener = new RadioButtonListener();
		createUI();
	}
	
	private void updatePanelEnablement() {
		// The Telnet/SSH panel follows only the link state, not the chosen radio, so it stays
		// enabled under Serial unless download is linked.
		telnetSshComposite.setEnabled(!targetsEditView.isDownloadLinkedToExecution());
		serialComposite.setEnabled(serialRadioButton.getSelection());
		setEnabledCommonControls(!targetsEditView.isDownloadLinkedToExecution());
	}

	private void createUI() {
		tabItem.setText("Execute");
		tabItem.setImage(CommUIPlugin.getDefault().getImage("icons/execute.gif"));
		((GridLayout) composite.getLayout()).numColumns = 3;

		createTelnetSsh();
		createSerial();
		createCommon();
	}

	private void createTelnetSsh() {
		// create the radio buttons
		telnetRadioButton = SWTUtil.createRadioButton(composite, "&Telnet");
		// The two radios fill two of the three columns. The panel spans three, so GridLayout wraps
		// it onto the next row and the third cell stays empty.
		sshRadioButton = SWTUtil.createRadioButton(composite, "&SSH");
		telnetRadioButton.addSelectionListener(buttonListener);
		sshRadioButton.addSelectionListener(buttonListener);

		// create a composite
		telnetSshComposite = new TSComposite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		telnetSshComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		telnetSshComposite.setLayout(gridLayout);

		// create a label and text field
		SWTUtil.createLabel(telnetSshComposite, "IP Address:");
		telnetSshIPAddressTextField = SWTUtil.createText(telnetSshComposite, SWT.BORDER);
	}
	
	private void createSerial() {
		// create a radio button
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		// Spans all three columns, so the Serial radio is the only control on its row.
		serialRadioButton = SWTUtil.createRadioButton(composite, "S&erial");
		serialRadioButton.setLayoutData(gridData);
		serialRadioButton.addSelectionListener(buttonListener);

		// create a composite
		serialComposite = new TSComposite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		serialComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		serialComposite.setLayout(gridLayout);

		// create labels, a text field and the baud rate combo
		SWTUtil.createLabel(serialComposite, "Serial Port:");
		serialPortTextField = SWTUtil.createText(serialComposite, SWT.BORDER);
		SWTUtil.createLabel(serialComposite, "Baud Rate:");
		// The combo is read-only with a fixed rate list, and its selection listener is attached
		// only in addListeners.
		baudRateCombo = new BaudRateCombo(serialComposite, SWT.BORDER);
	}

	private void createCommon() {
		// create a group
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		commonComposite = new Group(composite, SWT.NONE);
		commonComposite.setText("Details common to Telnet, Serial and SSH");
		commonComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		commonComposite.setLayout(gridLayout);

		// create a check box, labels and text fields
		telnetSerialNoLoginCheck = SWTUtil.createButton(commonComposite, "Skip login", SWT.CHECK, null);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		telnetSerialNoLoginCheck.setLayoutData(gridData);
		// Uses the radio listener, so ticking the box reruns enablement, which can disable user
		// name and password.
		telnetSerialNoLoginCheck.addSelectionListener(buttonListener);

		SWTUtil.createLabel(commonComposite, "User Name:");
		telnetSshUserNameTextField = SWTUtil.createText(commonComposite, SWT.BORDER);
		SWTUtil.createLabel(commonComposite, "Password:");
		telnetSshPasswordTextField = SWTUtil.createText(commonComposite, SWT.BORDER);
		telnetSshPasswordTextField.setEchoChar('*');
		SWTUtil.createLabel(commonComposite, "Working Directory:");
		telnetSshWorkingDirectoryTextField = SWTUtil.createText(commonComposite, SWT.BORDER);
	}

	public void showTarget(Target target) {
		removeListeners();
		this.target = target;
		String executionType = target.getExecutionType();
		// setSelection does not clear sibling radios, so all three are set. An unknown type clears
		// them all, and getExecutionType then reports TELNET.
		telnetRadioButton.setSelection(executionType.equals(TELNET));
		sshRadioButton.setSelection(executionType.equals(SSH));
		serialRadioButton.setSelection(executionType.equals(SERIAL));
		
		telnetSshIPAddressTextField.setText(target.getExecutionIPAddress());
		telnetSshUserNameTextField.setText(target.getExecutionUserName());
		telnetSshPasswordTextField.setText(target.getExecutionPassword());
		telnetSshWorkingDirectoryTextField.setText(target.getExecutionDestinationDirectory());

		serialPortTextField.setText(target.getExecutionSerialPort());
		// A rate outside the combo's list gives index -1, which Combo.select ignores, so the
		// earlier selection stays.
		baudRateCombo.setSelectedItem(target.getExecutionSerialBaudRate());

		telnetSerialNoLoginCheck.setSelection(target.getExecutionNoLogin());

		addListeners();
		updatePanelEnablement();
	}

	public void validate() throws Exception {
		// The IP address is required unless Serial is chosen. User name and working directory are
		// always required, and so is the serial port, even under Telnet or SSH.
		if (!serialRadioButton.getSelection() && isBlank(telnetSshIPAddressTextField))
			throw new Exception("Enter non-blank value for Telnet / SSH IP address");
		if(isBlank(telnetSshUserNameTextField))
			throw new Exception("Enter non-blank value for user name");
		if(isBlank(telnetSshWorkingDirectoryTextField))
			throw new Exception("Enter non-blank value for working directory");
		if (isBlank(serialPortTextField))
			throw new Exception("Enter non-blank value for Serial Port");
		// Control.isEnabled also requires enabled ancestors, so the baud check applies only while
		// the serial panel is enabled, that is while Serial is selected.
		if (baudRateCombo.getCombo().isEnabled() && baudRateCombo.getCombo().getText().trim().length() == 0)
			throw new Exception("Select baud rate for the serial port");
		// The Serial warning is thrown before the password check, so with Serial chosen the
		// password warning is never reached.
		if (serialRadioButton.getSelection())
			throw new WarningException("Telnet or ssh is recommended instead of serial");
		if (isBlank(telnetSshPasswordTextField))
			throw new WarningException("Password may be required");
	}
	
	public void updateElement() {
		target.setExecutionType(getExecutionType());

		target.setExecutionIPAddress(telnetSshIPAddressTextField.getText());
		target.setExecutionUserName(telnetSshUserNameTextField.getText());
		target.setExecutionPassword(telnetSshPasswordTextField.getText());
		target.setExecutionDestinationDirectory(telnetSshWorkingDirectoryTextField.getText());

		target.setExecutionSerialPort(serialPortTextField.getText());
		// Stores the displayed text, such as "115200", or an empty string when nothing is
		// selected.
		target.setExecutionSerialBaudRate(baudRateCombo.getCombo().getText());

		target.setExecutionNoLogin(telnetSerialNoLoginCheck.getSelection());
	}
	
	private String getExecutionType() {
		// When no radio is selected the result is TELNET.
		if(telnetRadioButton.getSelection())
			return TELNET;
		else if (sshRadioButton.getSelection())
			return SSH;
		else if(serialRadioButton.getSelection())
			return SERIAL;
		else
			return TELNET;
	}

	private void addListeners() {
		telnetSshIPAddressTextField.addModifyListener(modifyListener);
		telnetSshUserNameTextField.addModifyListener(modifyListener);
		telnetSshPasswordTextField.addModifyListener(modifyListener);
		telnetSshWorkingDirectoryTextField.addModifyListener(modifyListener);

		serialPortTextField.addModifyListener(modifyListener);
		// Baud rate changes arrive as selection events, so the combo gets buttonListener rather
		// than modifyListener.
		baudRateCombo.getCombo().addSelectionListener(buttonListener);
	}

	private void removeListeners() {
		telnetSshIPAddressTextField.removeModifyListener(modifyListener);
		telnetSshUserNameTextField.removeModifyListener(modifyListener);
		telnetSshPasswordTextField.removeModifyListener(modifyListener);
		telnetSshWorkingDirectoryTextField.removeModifyListener(modifyListener);

		serialPortTextField.removeModifyListener(modifyListener);
		baudRateCombo.getCombo().removeSelectionListener(buttonListener);
	}

	// external methods
	public void syncDownloadAndExecution(Target target) {
		// Only when linked: the download values are copied in with listeners off, and skip login
		// is cleared so that user name and password apply. updateElement then writes into the
		// target held from showTarget, not into the parameter.
		if (targetsEditView.isDownloadLinkedToExecution()) {
			removeListeners();
			telnetSshIPAddressTextField.setText(target.getDownloadIPAddress());
			telnetSshUserNameTextField.setText(target.getDownloadUserName());
			telnetSshPasswordTextField.setText(target.getDownloadPassword());
			telnetSshWorkingDirectoryTextField.setText(target.getDownloadDestinationDirectory());
			telnetSerialNoLoginCheck.setSelection(false);
			updateElement();
			addListeners();
		}
		// Runs in both cases, so unlinking enables the panels again.
		updatePanelEnablement();
	}
	
	// usual methods
	public void dispose() {
	}

	// private methods
	private void setEnabledCommonControls(boolean isEnabled) {
		telnetSshWorkingDirectoryTextField.setEnabled(isEnabled);
		// Skip login is always disabled under SSH.
		telnetSerialNoLoginCheck.setEnabled(isEnabled && !sshRadioButton.getSelection());
		// User name and password stay enabled only when skip login is not in force. Example: not
		// linked, Telnet, box ticked gives true && (false || false) = false, so both are disabled.
		// Under SSH the box is disabled, so both stay enabled.
		isEnabled = isEnabled && (!telnetSerialNoLoginCheck.isEnabled() || !telnetSerialNoLoginCheck.getSelection());
		telnetSshUserNameTextField.setEnabled(isEnabled);
		telnetSshPasswordTextField.setEnabled(isEnabled);
	}
}
