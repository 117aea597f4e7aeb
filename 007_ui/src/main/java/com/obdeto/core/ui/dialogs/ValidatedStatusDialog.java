package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.validation.IValidationState;
import com.obdeto.core.ui.validation.ValidationState;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * A SelectionStatusDialogue with support for OK, Info, Warning and Error status
 * and messages (via the ValidationState).  Derived classes must still implement 
 * validate(), which should validate the state of the controls on the dialog.
 * 
 */
public abstract class ValidatedStatusDialog extends SelectionStatusDialog
		implements
			IValidationState
{

	/**
	 * Holds the current message and its type. The dialog's status line mirrors it.
	 */
	protected final ValidationState state = new ValidationState();
	
	public ValidatedStatusDialog( final Shell parentShell )
	{
		super( parentShell );
	}
	
	/**
	 * Validate state.  Should make appropriate calls to validateWarning(), validateError(),
	 * etc. based on the state of the controls. 
	 */
	protected abstract void validate();

	/**
	 * Only resets the state. The status line is not refreshed here.
	 */
	public void clearValidationState()
	{
		state.clearValidationState();
	}

	public void validateError( String errorMessage )
	{
		state.validateError( errorMessage );
		updateDialog();
	}

	/**
	 * Warning and info are only recorded in state. They appear at the next validateError,
	 * validateOK or createContents.
	 */
	public void validateWarning( String warningMessage )
	{
		state.validateWarning(warningMessage);		
	}

	public void validateInfo( String infoMessage )
	{
		state.validateInfo( infoMessage );
	}

	public void validateOK()
	{
		state.validateOK();
		updateDialog();
	}

	private void updateDialog() {
		final int statusCode;
		// Type codes 0 to 3 mean OK, info, warning and error, and are mapped to the matching
		// IStatus severity.
		switch (state.getMessageType())
		{
		case IMessageProvider.INFORMATION:
			statusCode = IStatus.INFO;
			break;
		case IMessageProvider.WARNING:
			statusCode = IStatus.WARNING;
			break;
		case IMessageProvider.ERROR:
			statusCode = IStatus.ERROR;
			break;
		default:
			assert state.getMessageType() == IMessageProvider.NONE;
			statusCode = IStatus.OK;
			break;
		}        
        updateStatus(new Status(statusCode,CoreUIPlugin.getDefault().getPluginId(), IStatus.OK,state.getMessage(),null));
	}
	
	@Override
    protected Control createContents( Composite parent ) {
        Control ret = super.createContents( parent );
        // Runs after super.createContents so the buttons exist, and the dialog opens showing the
        // current state.
        updateDialog();
        return ret;
    }
	
	public ValidationState getState() {
		return state;
	}
}
