package com.obdeto.core.sdk.ui;

import com.obdeto.core.sdk.core.IToolchain;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Class for putting toolchains into a combo widget.
 */
public class ToolchainComboHelper extends ASdkComboHelper {

	public ToolchainComboHelper(Composite parent, int style) {
		// READ_ONLY is always added, so the combo text comes only from its items.
		super(parent, style | SWT.READ_ONLY);
		overrideEnabledColor(getCombo());
	}

	/**
	 * Set the toolchains to be used to fill this combo's menu.
	 * 
	 * @param toolchains
	 *            The array of toolchains.
	 */
	public void setToolchains(IToolchain toolchains[]) {
		// Arrays.asList gives a view over the array; a null array throws.
		setToolchains(Arrays.asList(toolchains));
	}

	/**
	 * Set the toolchains to be used to fill this combo's menu.
	 * 
	 * @param toolchains
	 *            A Collection of toolchains to add.
	 */
	public void setToolchains(Collection<IToolchain> toolchains) {
		internalAddItems(toolchains);
	}

	/**
	 * Set this item's selection to the given toolchain.
	 * 
	 * @param toolchain
	 *            The toolchain to select.
	 */
	public void setSelectedToolchain(IToolchain toolchain) {
		internalSetSelection(toolchain);
	}

	/**
	 * Convert a toolchain to its string in this combo. 
	 * @param toolchain
	 *            The toolchain for which to get the label
	 * @return The corresponding label string, or null if no match was found.
	 */
	public String getToolchainLabel(IToolchain toolchain) {
		// Returns null for a missing name or a toolchain not in the list. The argument must not be
		// null, since it is compared with equals.
		return internalGetLabel(toolchain);
	}

	/**
	 * Get the currently selected toolchain. May be <tt>null</tt> if no
	 * selection is made, or if a missing toolchain is selected.
	 * 
	 * @return The currently selected toolchain.
	 */
	public IToolchain getSelectedToolchain() {
		String dataKey = combo.getText();
		return (IToolchain) combo.getData(dataKey);
	}

	/**
	 * Adds a missing item to the list.
	 */
	public void addMissingToolchain(String missingName) {
		// The name gets no attached data, so selecting it makes getSelectedToolchain return null
		// and isMissingToolchainSelected return true.
		internalAddMissing(missingName);
	}

	/**
	 * Reports if the combo is showing a missing item
	 * 
	 * @return <tt>true</tt>if the combo is currently showing a missing item
	 */
	public boolean isMissingToolchainSelected() {
		return internalIsMissingSelected();
	}

	public void selectMissingToolchain(String missingName) {
		internalSelectMissing(missingName);
	}

	protected String getName(Object obj) {
        IToolchain tc = (IToolchain) obj;
        // fixNull keeps results non-null, because the base class uses names as map keys and calls
        // equals on versions and builds.
        return fixNull(tc.getName());
	}

	protected String getVersion(Object obj) {
        IToolchain tc = (IToolchain) obj;
        return fixNull(tc.getVersion());
	}

	protected String getBuild(Object obj) {
        IToolchain tc = (IToolchain) obj;
        return fixNull(tc.getBuildNumber());
	}
}
