/*
 * Extends MessageDialog with a scrolling, read-only, wrapping text area below the short message
 * for long detail text. openStatus maps an IStatus severity to the dialog's icon type and shows
 * the status message together with the long text behind a single OK button.
 */
package com.obdeto.core.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An extension of the MessageDialog that allows
 * more space for a long message
 *
 */
public class LongMessageDialog extends MessageDialog
{

	/**
	 * Set in the constructor and read when open() builds the custom area; it must not be null,
	 * since SWT's Text.setText rejects null.
	 */
	private String longMessage;

	public LongMessageDialog( Shell parentShell,
			String dialogTitle,
			Image dialogTitleImage,
			String dialogMessage,
			String longMessage,
			int dialogImageType,
			String[] dialogButtonLabels,
			int defaultIndex )
	{
		super( parentShell,
				dialogTitle,
				dialogTitleImage,
				dialogMessage,
				dialogImageType,
				dialogButtonLabels,
				defaultIndex );
		this.longMessage = longMessage;
	}

	/*
	 * @see MessageDialog.createCustomArea(Composite)
	 */
	protected Control createCustomArea( Composite parent )
	{
		Text longText;

		// create read-only text area for the long message
		longText = new Text( parent, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL );
		longText.setText( longMessage );
		GridData data = new GridData( GridData.FILL_BOTH );
		// A 100-pixel height hint gives the area its starting size, FILL_BOTH lets it grow with
		// the dialog, and any longer text scrolls.
		data.heightHint = 100;
		longText.setLayoutData( data );
		longText.setBackground( Display.getDefault( )
				.getSystemColor( SWT.COLOR_WHITE ) );
		return longText;
	}

	public static void openStatus( Shell shell,
			String title,
			IStatus status,
			String longMessage )
	{
		int imageType;
		// WARNING, ERROR and INFO get the matching icon; OK, CANCEL or any other severity falls to
		// NONE, which shows no icon.
		switch ( status.getSeverity( ) )
		{
			case IStatus.WARNING:
				imageType = MessageDialog.WARNING;
				break;
			case IStatus.ERROR:
				imageType = MessageDialog.ERROR;
				break;
			case IStatus.INFO:
				imageType = MessageDialog.INFORMATION;
				break;
			default :
				imageType = MessageDialog.NONE;
		}
		// No title image, and button 0 (OK) is the default; open() returns only after the user
		// dismisses the dialog, since JFace windows block on open by default.
		LongMessageDialog dialog = new LongMessageDialog( shell,
				title,
				null,
				status.getMessage( ),
				longMessage,
				imageType,
				new String[]{IDialogConstants.OK_LABEL},
				0 );
		dialog.open( );

	}
}
