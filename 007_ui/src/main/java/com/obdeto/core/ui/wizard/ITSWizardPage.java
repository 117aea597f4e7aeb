package com.obdeto.core.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This is a simple interface to add new methods we need
 * to in the wizard case.  We need to be notified when
 * we enter, leave and try to move inside a single page.
 * 
 */
public interface ITSWizardPage extends IWizardPage
{
	/**
	 * This method will be called when a page is being left.  This
	 * allows you to decide to veto this or not.
	 * 
	 * @param newPage the page being moved to.
	 * @return true to allow the transition to continue.
	 */
	public boolean leavingPage(IWizardPage newPage);
	
	/**
	 * This method will be called when the page is being shown.
	 * You can use this method to set up default values or do any
 	 * validation if you have received the previous page passed in.
 	 * <p>
 	 * You probably want to implement pageShown() instead.
	 * 
	 * @param oldPage
	 */
	public void pageShown(IWizardPage oldPage);
}
