package com.obdeto.core.sdk.ui;

import com.obdeto.core.sdk.core.IBsp;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Class for putting BSPs into a combo widget.
 */
public class BspComboHelper extends ASdkComboHelper {

	public BspComboHelper(Composite parent, int style) {
		// READ_ONLY is always added, so the user cannot type text that matches no item.
		super(parent, style | SWT.READ_ONLY);
		overrideEnabledColor(getCombo());
	}
	
	/**
	 * Set the BSPs to be used to fill this combo's menu.
	 * @param bsps The array of BSPs.
	 */
	public void setBsps(IBsp bsps[]) {
		// Arrays.asList gives a view over the array; a null array throws.
		setBsps(Arrays.asList(bsps));
	}
	
	/**
	 * Set the BSPs to be used to fill this combo's menu.
	 * @param bsps A Collection of IBsps to add.
	 */
	public void setBsps(Collection<IBsp> bsps) {
	    internalAddItems(bsps);
	}
	
	/**
	 * Set this item's selection to the given BSP. 
	 * @param bsp The BSP to select.
	 */
	public void setSelectedBsp(IBsp bsp) {
	    internalSetSelection(bsp);	
	}
		
	public IBsp getSelectedBsp( ) {
		String dataKey = combo.getText();
		// Returns null when nothing is selected or a missing name is shown, since neither has
		// attached data.
		return (IBsp)combo.getData(dataKey);
	}
	
	/**
	 * Adds a missing item to the list.
	 */
	public void addMissingBsp(String missingName){
		internalAddMissing(missingName);
	}
	
	/**
	 * Reports if the combo is showing a missing item
	 * @return <tt>true</tt>if the combo is currently showing a missing item
	 */
	public boolean isMissingBspSelected() {
		return internalIsMissingSelected();
	}
	
	public void selectMissingBsp(String missingName){
		internalSelectMissing(missingName);
	}	

	protected String getName(Object obj) {
		IBsp bsp = (IBsp) obj;
		// fixNull keeps results non-null, because the base class uses names as map keys and calls
		// equals on versions and builds.
		return fixNull(bsp.getName());
	}

	protected String getVersion(Object obj) {
		IBsp bsp = (IBsp) obj;
		return fixNull(bsp.getAttribute(VERSION_ATTR));
	}

	protected String getBuild(Object obj) {
		IBsp bsp = (IBsp) obj;
		return fixNull(bsp.hasAttribute(BUILD_ATTR) ? bsp.getAttribute(BUILD_ATTR) : null);
	}
}
