/*
 * A JFace dialog that reports a license error. Its area shows an error icon beside the brief
 * reason, and its button bar has OK and Details. Pressing Details flips detailsDisplayed.
 * showHideDetails then either creates a full-message text below the dialog contents and grows the
 * shell by 200 pixels, or disposes that text and shrinks the shell by the same amount. Any other
 * button closes the dialog.
 */
package com.obdeto.core.ui.licensing;

import com.obdeto.core.alpha.licensing.TimeStormLicense;
import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseErrorDialog extends Dialog {
	private Text detailedMessage;
	private Button okButton;
	private Button detailsButton;
	private boolean detailsDisplayed;
	private String errorMessage;
	private Plugin fplugin;
	private Image image;
	private TimeStormLicense license;
	
	public LicenseErrorDialog(Shell parentShell, Plugin plugin, TimeStormLicense license) {
		super(parentShell);
		// The system error image belongs to the display, so this class does not dispose it. The
		// same image serves as both the area icon and the shell icon.
		this.image = Display.getDefault().getSystemImage(SWT.ICON_ERROR);
		this.fplugin = plugin;
		this.license = license;
		detailsDisplayed = false;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
	    // The superclass area uses a GridLayout, which the cast on the next line depends on.
	    Composite composite = (Composite) super.createDialogArea(parent);

		// two columns: error icon and message
		((GridLayout) composite.getLayout()).numColumns = 2;
		
		Label label = new Label(composite, SWT.NONE);
		label.setImage(image);
		
		Label message = new Label(composite, SWT.NONE);
		message.setText(CoreUIPlugin.getDefault().getFormattedMessage("Licensing_LicenseErrorWithReason", license.getBriefErrorMessage()));
		GridData data = new GridData();
		// This fixes the message width at 300 dialog units, converted to pixels with the dialog
		// font, whatever the length of the reason.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		message.setLayoutData(data);
		
		return composite;

	}
	
	protected void createButtonsForButtonBar(Composite parent) {		
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Because the Details button uses DETAILS_ID, its presses reach the toggle branch in
		// buttonPressed.
		detailsButton =  createButton(parent, IDialogConstants.DETAILS_ID, CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorShowDetails"), false);		
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.DETAILS_ID) {
			detailsDisplayed = !detailsDisplayed;
			showHideDetails();
		} else {
			// Any other id, including OK, calls close() directly instead of the superclass
			// handling.
			close();
		}
	}
	
	private void showHideDetails() {
		// The current size is read first so the height changes by 200 relative to it.
		Point windowSize = getShell().getSize();
		if (detailsDisplayed) {
			detailsButton.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorHideDetails"));
			// getContents is the dialog's top composite, so the new text is added after the button
			// bar.
			Composite parent = (Composite)getContents();
		
			detailedMessage = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			detailedMessage.setBackground(parent.getBackground());
			detailedMessage.setFont(parent.getFont());
			detailedMessage.setText(license.getFullErrorMessage());
			GridData gd;
			detailedMessage.setLayoutData(gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
			// The hint copies the parent's current width, so the text does not widen the dialog.
			gd.widthHint = parent.getSize().x;
			gd.heightHint = 200;
			// This matches the 200-pixel heightHint given to the text.
			windowSize.y += 200;
		}
		else {
			detailsButton.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorShowDetails"));
			// The text is disposed here and built again the next time details are shown, so the
			// full message is read from the license on every show.
			detailedMessage.dispose();
			windowSize.y -= 200;
		}
		getShell().setSize(windowSize);
		// pack(true) flushes cached sizes, so the final size comes from the layout, with the added
		// or removed text taken into account.
		getShell().pack(true); 
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The shell title comes from a message key, and the shell icon is the same error image
		// used in the area.
		newShell.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorTitle"));
		newShell.setImage(image);
	}
}
