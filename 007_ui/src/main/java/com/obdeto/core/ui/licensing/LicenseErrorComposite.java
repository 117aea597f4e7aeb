/*
 * Builds a license-error panel inside a composite the caller supplies. The panel holds a label
 * with the brief error reason, a push button, and a read-only multi-line text with the full error
 * message, which starts hidden. Each button press flips detailsDisplayed, and showHideDetails then
 * applies that state to the button label and the text's visibility. populateComposite must run
 * first, because it creates the widgets that the toggle uses.
 */
package com.obdeto.core.ui.licensing;

import com.obdeto.core.alpha.licensing.TimeStormLicense;
import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseErrorComposite {
	private Text detailsMessage;
	private Button detailsButton;
	private Composite composite;
	private boolean detailsDisplayed = false;
	private String error;
	private TimeStormLicense license;

	public void populateComposite(
			Composite composite,
			Plugin plugin,
			TimeStormLicense license) {		
		this.composite = composite;
		
		// This replaces whatever layout the caller's composite already had.
		composite.setLayout(new GridLayout());
		// FILL_BOTH takes effect only when the parent lays out its children with GridLayout.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.NONE);
		label.setText(CoreUIPlugin.getDefault().getFormattedMessage("Licensing_LicenseErrorWithReason", license.getBriefErrorMessage()));
		
		detailsButton =  new Button(composite, SWT.PUSH);
		detailsButton.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorShowDetails"));
		
		detailsMessage = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Matching the panel background makes the read-only text look like plain text rather than
		// an input field.
		detailsMessage.setBackground(composite.getBackground());
		detailsMessage.setText(license.getFullErrorMessage());
		// Hiding only through setVisible leaves the text's grid cell in the layout, so showing the
		// details does not resize the panel.
		detailsMessage.setVisible(false);
		detailsMessage.setLayoutData(new GridData(GridData.FILL_BOTH));
					
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The flag is flipped before showHideDetails runs, because that method reads it to
				// choose which state to show.
				detailsDisplayed = !detailsDisplayed;
				showHideDetails();
			}
		});
		
	}
	
	private void showHideDetails() {	
		if (detailsDisplayed) {				
			detailsButton.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorHideDetails"));
			detailsMessage.setVisible(true);
		}
		else {
			detailsButton.setText(CoreUIPlugin.getDefault().getMessage("Licensing_LicenseErrorShowDetails"));
			detailsMessage.setVisible(false);				
		}			
	}
}
