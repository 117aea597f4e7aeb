package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.validation.IValidationState;
import com.obdeto.core.ui.validation.ValidationState;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Validated Title Area Dialog
 */
public abstract class ValidatedTitleDialog extends TitleAreaDialog implements IValidationState {

	/** Where are saving our state information */
	protected final ValidationState state;

	/**
	 * Construct a ValidatedTitleDialog instance
	 * @param parentShell the parent of this dialog
	 */
	public ValidatedTitleDialog(Shell parentShell) {
		super(parentShell);
		this.state = new ValidationState();
	}

	/** Perform validation */
	protected abstract void validate();

	/**
	 * Clears the validation state (OK with no warnings or errors present).  Widgets should be
	 * processed and all fields that contain valid (non-null) user data should have this method
	 * called on them to signify that they have no known errors.
	 */
	public void clearValidationState() {
		state.clearValidationState();
	}

	/** {@inheritDoc} */
	public void validateError(String errorMessage) {
		state.validateError(errorMessage);
		// Errors and OK refresh the message area and OK button at once. Warning and info only
		// record the state, which shows at the next refresh.
		updateDialog();
	}

	/** {@inheritDoc} */
	public void validateWarning(String warningMessage) {
		state.validateWarning(warningMessage);
	}

	/** {@inheritDoc} */
	public void validateInfo(String infoMessage) {
		state.validateInfo(infoMessage);
	}

	/** {@inheritDoc} */
	public void validateOK() {
		state.validateOK();
		updateDialog();
	}

	/** Update the dialog */
	private void updateDialog() {
		setMessage(state.getMessage(), state.getMessageType());
		// OK is disabled only while the state holds an error; warnings and info leave it enabled.
		setOKEnabled(state.getMessageType() != IMessageProvider.ERROR);
	}

	/**
	 * Set whether the OK button is enabled
	 * @param enabled whether the OK button is enabled
	 */
	protected void setOKEnabled(boolean enabled) {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// getButton gives null until the button bar exists, for example when validation runs
		// before createContents. That state is applied later from createContents.
		if (okButton != null) {
			okButton.setEnabled(enabled);
		}
	}

	/** {@inheritDoc} */
	protected Control createContents(Composite parent) {
		Control ret = super.createContents(parent);
		// Runs after super so the button bar exists and state recorded before opening is shown.
		updateDialog();
		return ret;
	}

}
