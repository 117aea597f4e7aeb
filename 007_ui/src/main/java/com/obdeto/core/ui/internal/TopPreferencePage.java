package com.obdeto.core.ui.internal;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The top-level Preference Page.
 * This preference page won't have any preferences configured
 * on it.
 * 
 */
public final class TopPreferencePage 
extends PreferencePage
implements IWorkbenchPreferencePage {
	
	public TopPreferencePage() {
		super(CoreUIPlugin.getDefault().getMessage("TopPreferencePage_Title"));
		setDescription(CoreUIPlugin.getDefault().getMessage("TopPreferencePage_Desc"));
		// The page holds no preferences, so the Restore Defaults and Apply buttons are suppressed.
		noDefaultAndApplyButton();
	}
	
	public void init(IWorkbench workbench) {
		// nothing to do		
	}
	
	protected Control createContents(Composite composite) {
		// Returns the parent itself, and no child controls are created.
		return composite;
	}

}
