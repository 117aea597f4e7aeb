/*
 * Lets the user pick a registered target by name and exposes it through getSelectedTarget once the
 * dialog closes. Choosing a name in the read-only combo asks TargetsModel.getNewTarget for that
 * name and shows the target's execution description underneath. The "Manage targets" link opens
 * the registration dialog, then refills the combo and keeps the earlier choice if that name is
 * still registered. The target stays null while no valid name is selected.
 */
package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.comm.ui.targets.RegisteredTargetsDialog;
import com.obdeto.core.ui.SWTUtil;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class TargetChooserDialog extends Dialog {

	private class ManageTargetsLinkListener extends HyperlinkAdapter {
	    
	    public void linkActivated(HyperlinkEvent event) {
	        RegisteredTargetsDialog aDialog = new RegisteredTargetsDialog(getShell());
	        aDialog.open();
	        populateTargets();
	    }
	    
	}

	private class TargetSelectionListener extends SelectionAdapter {
		
		public void widgetSelected(SelectionEvent e) {
			handleTargetSelection();
		}
	}

	private Combo targetsCombo;
	private Label infoLabel;
	private Target target;

	protected TargetChooserDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createContents(Composite parent) {
		// The base call builds the dialog area and button bar, so getDialogArea returns a
		// composite to lay out here.
		super.createContents(parent);
		Composite comp = (Composite) getDialogArea();
		// Three columns hold the label, combo and link on one row; the info label below spans all
		// three.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 15;
		layout.verticalSpacing = 25;
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		comp.setLayout(layout);
		getShell().setText("Choose a target");
		
		SWTUtil.createLabel(comp, "Target:");
		targetsCombo = new Combo(comp, SWT.READ_ONLY);
		targetsCombo.addSelectionListener(new TargetSelectionListener());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		targetsCombo.setLayoutData(gd);
		// The combo is still empty on this first fill, so populateTargets returns early and never
		// reaches handleTargetSelection, which needs infoLabel created further down.
		populateTargets();
		
		Hyperlink manageTargetsLink = new Hyperlink(comp, SWT.NONE);
		manageTargetsLink.setText("Manage targets");
		manageTargetsLink.setUnderlined(true);
		manageTargetsLink.addHyperlinkListener(new ManageTargetsLinkListener());

		infoLabel = SWTUtil.createLabel(comp, "");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		infoLabel.setLayoutData(gd);
		
		getShell().setBounds(300, 250, 300, 200);
		return comp;
	}
	
	private void handleTargetSelection() {
		String targetName = targetsCombo.getText();
		// When the model returns null for the name, target becomes null but the label keeps the
		// previous description.
		target = TargetsModel.getModel().getNewTarget(targetName);
		if (target == null) {
			return;
		}
		infoLabel.setText(target.getExecutionDescription());
	}

	private void populateTargets() {
		// The text is read before removeAll clears the combo, so the earlier choice can be
		// restored.
		String previouslySelectedTarget = targetsCombo.getText();		
		targetsCombo.removeAll();
		// The target is read anew for the choice kept below, so a removed one is not returned
		target = null;
		TargetsModel model = TargetsModel.getModel();
		Collection registeredTargetNames = model.getTargetNames();
		Iterator targetItr = registeredTargetNames.iterator();
		while(targetItr.hasNext()) {
			targetsCombo.add((String)targetItr.next());
		}
		if (previouslySelectedTarget == null || previouslySelectedTarget.trim().length() <= 0) {
			return;
		}
		// Items were added in iteration order, so the running index equals the combo position, as
		// long as the collection yields the same order both times.
		targetItr = registeredTargetNames.iterator();
		int index = -1;
		while(targetItr.hasNext()) {
			index ++;
			if (previouslySelectedTarget.equals((String)targetItr.next())) {
				targetsCombo.select(index);
				// Combo.select sends no selection event, so this call refreshes the target and the
				// label.
				handleTargetSelection();
				break;
			}
		}
	}
	
	/**
	 * @return The selected target
	 */
	public Target getSelectedTarget() {
		return target;
	}
}
