/*
 * Single-line text entry dialog built on SelectionStatusDialog: a message label above a text
 * field, with validation reported through the status line. Every edit copies the field into
 * currentValue and runs the optional IInputValidator, turning its message into an ERROR status or
 * an OK status. getValue returns the last captured text, which remains readable after the dialog
 * closes because it is a plain String field.
 */
package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * A dialog that allows the user to enter a single text input
 *
 */
public class TextDialog extends SelectionStatusDialog
{

	private Label messageLabel;
	private Text text;
	private String dialogTitle;
	private String dialogMessage;
	private final String initialValue;
	private final IInputValidator validator;
	private int widthHint;
	private String currentValue;

	public TextDialog( Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue,
			IInputValidator validator )
	{
		super( parentShell );
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		// A null initial value becomes "", so setText and the selection range below never receive
		// null.
		this.initialValue = initialValue == null ? "" : initialValue; //$NON-NLS-1$
		this.validator = validator; 
	}

	public void setWidthHint( int width )
	{
		widthHint = width;
	}
	/**
	 * The title is applied here because configureShell runs when the shell is created, before any
	 * content is built.
	 */
	@Override
	public void configureShell( final Shell shell )
	{
		super.configureShell( shell );
		shell.setText( dialogTitle );
	}
	
	


	@Override
	public Control createDialogArea( Composite composite )
	{
		Composite area = (Composite) super.createDialogArea( composite );

		messageLabel = new Label( area, SWT.NONE );
		messageLabel.setText( dialogMessage );
		GridData gridData = new GridData( );
		// The width hint in pixels, else 300 dialog units, on the label sets the dialog's minimum
		// width.
		gridData.widthHint = widthHint > 0 ? widthHint : convertHorizontalDLUsToPixels( 300 );
		messageLabel.setLayoutData( gridData );

		text = new Text( area, SWT.BORDER );
		text.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		text.setText( initialValue );
		// The whole initial text is selected, so typing replaces it.
		text.setSelection( 0, initialValue.length( ) );
		text.setFocus( );
		text.addModifyListener( new ModifyListener( ) {

			public void modifyText( ModifyEvent ev )
			{
				validateInput( );
			}
		} );
		// Runs once before any edit, so the status line reflects the initial value from the start.
		validateInput( );
		return area;
	}

	/**
	 * Null until createDialogArea has run and captured the text for the first time.
	 */
	public String getValue( )
	{
		return currentValue;
	}

	
	@Override
	protected void okPressed( )
	{
		super.okPressed( );		
	}


	/**
	 * For example, a validator that returns "Name required" for "" produces an ERROR status with
	 * that text; a null result produces an OK status with an empty message.
	 */
	protected void validateInput( )
	{
		String errorMessage = null;
		computeResult( );
		if ( validator != null )
		{
			errorMessage = validator.isValid( getValue( ) );
		}
		// important not to treat "" (blank error) the same
		// as null (no error)
		if ( errorMessage != null )
		{
			updateStatus( new Status( IStatus.ERROR,
					CoreUIPlugin.getDefault( ).getPluginId( ),
					IStatus.OK,
					errorMessage,
					null ) );
		}
		else
		{
			updateStatus( new Status( IStatus.OK,
					CoreUIPlugin.getDefault( ).getPluginId( ),
					IStatus.OK,
					"",
					null ) ); //$NON-NLS-1$
		}
	}
	
	/**
	 * SelectionStatusDialog calls this when OK is pressed, before the widgets are disposed; it is
	 * also called on every edit through validateInput.
	 */
	public void computeResult()
	{
		currentValue =  text.getText( ) ;
	}

}
