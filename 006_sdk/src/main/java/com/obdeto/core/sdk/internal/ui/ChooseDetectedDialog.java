/*
 * Lets the user pick one toolchain when detection finds several, using a drop-down built from a
 * map whose keys must be ToolchainWrapper objects. createInputControl fills the combo from that
 * map and preselects its first key. okPressed unwraps the selected key into chosenToolchain, so
 * getChosenToolchain only has a value after the dialog closed with OK.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.sdk.core.IToolchainDetector.IDetectedToolchain;
import com.obdeto.core.ui.combo.MapComboHelper;
import com.obdeto.core.ui.dialogs.AInputDialog;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ChooseDetectedDialog extends AInputDialog {

	/**
	 * Does not override equals or hashCode, so each wrapper is a distinct map key even when two
	 * wrap equal toolchains.
	 */
	public static class ToolchainWrapper {
		public final IDetectedToolchain tc;
		
		public ToolchainWrapper(IDetectedToolchain tc) {
			this.tc = tc;
		}
	}
	
	private MapComboHelper helper;
	private Map toolchainMap;
	private IDetectedToolchain chosenToolchain;
	
	public ChooseDetectedDialog(Shell parentShell, String dialogTitle,
			String dialogMessage, Map toolchainMap) {
		super(parentShell, dialogTitle, dialogMessage);
		this.toolchainMap = toolchainMap;
	}

	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.dialogs.AInputDialog#createInputControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createInputControl(Composite parent) {
		helper = new MapComboHelper(parent, SWT.DROP_DOWN);
		CCombo combo = helper.getCombo();
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		combo.setLayoutData(gridData);
		helper.setMap(toolchainMap);
		if (!toolchainMap.isEmpty()) {
			// First key in the map's iteration order; for a HashMap this order is unspecified, so
			// the preselected entry is arbitrary.
			Object wrapper = toolchainMap.keySet().iterator().next();
			helper.setSelectedKey(wrapper);
		}
		return combo;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// Read before super.okPressed closes the dialog, while the combo still exists.
		chosenToolchain = ((ToolchainWrapper)helper.getSelectedKey()).tc;
		super.okPressed();
	}
	
	public IDetectedToolchain getChosenToolchain() {
		// Null unless the dialog was confirmed with OK.
		return chosenToolchain;
	}

}
