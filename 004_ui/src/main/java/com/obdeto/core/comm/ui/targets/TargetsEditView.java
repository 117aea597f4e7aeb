/*
 * Edits one Target inside the registered-targets dialog: showTarget keeps the given target as the
 * original and edits a clone, which the name field and the download and execute tabs change in
 * place. Each name edit validates the name, copies it into the clone and calls updateButtons.
 * updateButtons enables Apply and Revert only while the clone differs from the original, and
 * reports errors or warnings through the owning dialog. apply copies the trimmed name, syncs
 * download and execution settings, passes a clone to the dialog, makes a fresh clone the new
 * original and saves. showTarget must run before any edit, because name validation reads the
 * original target.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.core.WarningException;
import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.ui.SWTUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class TargetsEditView extends Composite {
	private TabFolder tabFolder;
	private Target originalTarget;
	private Target workingTarget;
	private Text targetNameText;
	private TargetTab downloadTab;
	private TargetTab executeTab;
	private TargetTab rawLogTab;
	private Button applyButton;
	private Button revertButton;
	private RegisteredTargetsDialog targetsDialog;
	// Single instance so that it can be removed again before re-adding
	private final TextModifyListener textModifyListener = new TextModifyListener();

	private class MouseDoubleClickListener extends MouseAdapter {
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			targetsDialog.toggleMaximize();
		}
	}

	private class TabFolderSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Index 1 is the execute tab, the second tab created in createUI, so selecting it
			// first runs the download/execution sync on the working target.
			if (tabFolder.getSelectionIndex() == 1)
				syncDownloadAndExecution();
		}
	}

	public class TextModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			// On a validation failure the name is not copied into the working target and the
			// buttons are not recomputed; validateTargetName has already disabled Apply, and its
			// message goes to the dialog.
			try {
				validateTargetName();
				workingTarget.setTargetName(targetNameText.getText());
				updateButtons();
			} catch (Exception ex) {
				setErrorMessage(ex.getMessage());
			}
		}
	}

	private class ApplyButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			apply();
		}
	}

	private class RevertButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Re-showing the original replaces the working target with a new clone of it, which
			// discards all unapplied edits in the name field and the tabs.
			showTarget(originalTarget);
		}
	}

	public TargetsEditView(Composite parent, RegisteredTargetsDialog targetsDialog) {
		super(parent, SWT.NONE);
		this.targetsDialog = targetsDialog;

		createUI();
	}

	private void createUI() {
		GridLayout gridLayout = new GridLayout(2, false);
		setLayout(gridLayout);

		Label targetNameLabel = new Label(this, SWT.NONE);
		targetNameLabel.setText("Name:");

		targetNameText = new Text(this, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		targetNameText.setLayoutData(gridData);

		tabFolder = new TabFolder(this, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		tabFolder.setLayoutData(gridData);
		tabFolder.addSelectionListener(new TabFolderSelectionListener());
		tabFolder.addMouseListener(new MouseDoubleClickListener());
		// Creation order fixes the tab indexes used elsewhere: 1 for execute in the selection
		// listener and 2 for the raw log in clearLog.
		downloadTab = new DownloadTab(tabFolder, this);
		executeTab = new ExecuteTab(tabFolder, this);
		rawLogTab = new RawLogTab(tabFolder, this);

		Composite buttonComposite = new Composite(this, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.horizontalSpan = 2;
		buttonComposite.setLayoutData(gridData);
		gridLayout = new GridLayout(2, false);
		buttonComposite.setLayout(gridLayout);

		applyButton = SWTUtil.createPushButton(buttonComposite, "&Apply", CommUIPlugin.getDefault().getImage("icons/apply.gif"));
		((GridData) applyButton.getLayoutData()).horizontalAlignment = SWT.END;
		applyButton.addSelectionListener(new ApplyButtonListener());
		revertButton = SWTUtil.createPushButton(buttonComposite, "&Revert", CommUIPlugin.getDefault().getImage("icons/revert.gif"));
		((GridData) revertButton.getLayoutData()).horizontalAlignment = SWT.END;
		revertButton.addSelectionListener(new RevertButtonListener());
	}

	public void showTarget(Target target) {
		// The listener is detached while the field is filled in from code, so that setText does
		// not trigger validation and name copying; it is re-attached once all tabs show the new
		// clone.
		targetNameText.removeModifyListener(textModifyListener);
		originalTarget = target;
		workingTarget = target.getClone();

		targetNameText.setText(workingTarget.getTargetName());
		downloadTab.showTarget(workingTarget);
		executeTab.showTarget(workingTarget);
		rawLogTab.showTarget(null);
		targetNameText.addModifyListener(textModifyListener);
		updateButtons();
	}

	public void setErrorMessage(String message) {
		targetsDialog.setErrorMessage(message);
	}

	public void setMessage(String message) {
		targetsDialog.setMessage(message);
	}

	/**
	 * There are three outcomes: full success clears both messages and enables the dialog's check
	 * button; a WarningException is shown as an information message and leaves the check button
	 * enabled; any other exception is shown as an error and disables the check button. Dirty state
	 * is applied first, but a failing name check then disables Apply again.
	 */
	public void updateButtons() {
		try {
			boolean isDirty = isDirty();
			revertButton.setEnabled(isDirty);
			applyButton.setEnabled(isDirty);
			validate();
			setErrorMessage(null);
			setMessage(null);
			targetsDialog.checkButton.setEnabled(true);
		} catch (WarningException e) {
			setErrorMessage(null);
			targetsDialog.setMessage(e.getMessage(), IMessageProvider.INFORMATION);
			targetsDialog.checkButton.setEnabled(true);
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			targetsDialog.checkButton.setEnabled(false);
		}
	}

	/**
	 * The finally makes the name check run even when a tab throws; if the name check throws as
	 * well, its exception replaces the tab's, so the name error is the one reported.
	 */
	private void validate() throws Exception {
		try {
			downloadTab.validate();
			executeTab.validate();
		} finally {
			validateTargetName();
		}
	}

	/**
	 * This returns false until showTarget has set both targets, and also when equals throws.
	 */
	public boolean isDirty() {
		try {
			return (originalTarget != null && workingTarget != null) && !originalTarget.equals(workingTarget);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The name is trimmed before syncing. The dialog and the new original each get their own clone
	 * of the working target, and the new original makes isDirty false until the next edit.
	 */
	public void apply() {
		workingTarget.setTargetName(targetNameText.getText().trim());
		syncDownloadAndExecution();
		targetsDialog.updateTarget(originalTarget, workingTarget.getClone());
		originalTarget = workingTarget.getClone();
		applyButton.setEnabled(false);
		revertButton.setEnabled(false);
		targetsDialog.setSelection(workingTarget.getTargetName());
		targetsDialog.save();
	}

	public boolean isDownloadLinkedToExecution() {
		return ((DownloadTab) downloadTab).isDownloadLinkedToExecution();
	}

	private void syncDownloadAndExecution() {
		((ExecuteTab) executeTab).syncDownloadAndExecution(workingTarget);
	}

	public void showLog(String log) {
		((RawLogTab) rawLogTab).showLog(log);
	}

	public void clearLog() {
		((RawLogTab) rawLogTab).clearLog();
		// Index 2 is the raw log tab, so clearing the log also brings that tab into view.
		tabFolder.setSelection(2);
	}

	public Target getTarget() {
		return workingTarget;
	}

	@Override
	public void dispose() {
		downloadTab.dispose();
		executeTab.dispose();
		rawLogTab.dispose();
		super.dispose();
	}

	public void toggleMaximize() {
		targetsDialog.toggleMaximize();
	}

	/**
	 * Checks run in order and the first failure wins; for example, "my target" fails the space
	 * check before the character check is reached. A name that equals the original's name skips
	 * the duplicate check, so keeping the current name is allowed. Each failure disables Apply and
	 * is rethrown with ". Changes cannot be applied" appended.
	 */
	private void validateTargetName() throws Exception {
		try {
			String targetName = targetNameText.getText().trim();

			if (targetName.length() == 0)
				throw new Exception("Enter non blank value for Target Name");

			if (targetName.indexOf(' ') >= 0)
				throw new Exception("Enter Target Name without spaces");

			if (!isValidName(targetName))
				throw new Exception("Enter Target Name without any special characters");

			if (targetName.length() > 100)
				throw new Exception("Target Name should not exceed 100 characters");

			IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(targetName, IResource.FOLDER);
			if (!nameStatus.isOK())
				throw new Exception(nameStatus.getMessage());

			if (!originalTarget.getTargetName().equals(targetName) && targetsDialog.isDuplicateTargetName(targetName))
				throw new Exception("Duplicate target name");
		} catch (Exception e) {
			applyButton.setEnabled(false);
			throw new Exception(e.getMessage() + ". Changes cannot be applied");
		}
	}

	private boolean isValidName(String name) {
		for (int i = 0; i < name.length(); i++) {
			char indexedChar = name.charAt(i);
			// Any Unicode letter or digit is accepted, plus underscore, hyphen and dot; "a-b.c_1"
			// passes, while "a+b" fails at '+'.
			if (!Character.isLetterOrDigit(indexedChar) && indexedChar != '_' && indexedChar != '-' && indexedChar != '.')
				return false;
		}
		return true;
	}

	/**
	 * This is true only while updateButtons found changes and no later name check has disabled
	 * Apply; a failing tab validation alone leaves it true.
	 */
	public boolean canSave() {
		return applyButton.isEnabled();
	}

}
