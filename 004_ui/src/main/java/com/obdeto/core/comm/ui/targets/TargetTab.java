package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract base class for the tabs of the TargetsEditView. 
 */
public abstract class TargetTab implements TargetConstants {

	protected static final int RADIO_BUTTON_SELECTED = 15222;
	
	protected Composite composite;
	protected boolean isDirty;
	
	protected TargetsEditView targetsEditView;
	
	protected TabItem tabItem;
	
	/**
	 * Default button listener
	 */
	public class ButtonListener extends SelectionAdapter {
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			// updateElement copies the widget state into the element before updateButtons reads
			// it; keep this order.
			updateElement();
			
			targetsEditView.updateButtons();
			
		}
		
	}
	
	/**
	 * Field initializers run before the subclass constructor body, so subclasses can attach
	 * buttonListener and modifyListener while building their widgets.
	 */
	protected ButtonListener buttonListener = new ButtonListener();
	
	/**
	 * Default text modification listener
	 */
	public class TextModifyListener implements ModifyListener {
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e) {
			updateElement();
			targetsEditView.updateButtons();
		}
		
	}
	
	protected TextModifyListener modifyListener = new TextModifyListener();
	
	/**
	 * Constructor
	 * @param tabFolder
	 * @param targetsEditView
	 */
	public TargetTab(TabFolder tabFolder, TargetsEditView targetsEditView) {
		
		// Create the tab item
		tabItem = new TabItem(tabFolder, SWT.NONE);
		this.targetsEditView = targetsEditView;

		// Create the client composite for the tab
		composite = new Composite(tabItem.getParent(), SWT.NONE);
		tabItem.setControl(composite);
		
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
	}
	
	/**
	 * Set the error message - This is used in cases where validation can't be done
	 * otherwise
	 * @param message
	 */
	public void setErrorMessage(String message) {
		targetsEditView.setErrorMessage(message);
	}

	/**
	 * Set the message - This is used in cases where in-line messages are desired
	 * @param message
	 */
	public void setMessage(String message) {
		targetsEditView.setMessage(message);
	}
	
	/**
	 * Checks to see if a text field is enabled and blank
	 * @param text the text to check
	 * @return true if the field is enabled and blank, otherwise false.
	 */
	protected boolean isBlank(Text text) {
		// A disabled field never counts as blank, so checks skip fields that do not apply;
		// whitespace-only text does count as blank.
		if (text.isEnabled()) {
			if (text.getText().trim().length() == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Show the target
	 * @param target
	 */
	public abstract void showTarget(Target target);
	
	/**
	 * Validate method - This would be implemented by each of the specific tabs.
	 * @throws Exception 
	 */
	public abstract void validate() throws Exception;
	
	
	/**
	 * Update the element
	 */
	public abstract void updateElement();
	
	/**
	 * Dispose
	 */
	public abstract void dispose();
}
