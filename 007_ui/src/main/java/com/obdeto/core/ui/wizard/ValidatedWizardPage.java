package com.obdeto.core.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This is a complete class to throw over the fence to the
 * ValidatedTSWizardPage.  This allows user code to continue
 * to use IWizard interface.
 * 
 */
public abstract class ValidatedWizardPage extends ValidatedTSWizardPage {

	
	public ValidatedWizardPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Constructor for WizardPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public ValidatedWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}
	
	/**
	 * These callbacks are final, so subclasses cannot change leave and show handling.
	 */
	public final boolean leavingPage(IWizardPage newPage)
	{
		return super.leavingPage(newPage);
	}

	public final boolean nextPressed()
	{
		return super.nextPressed();
	}

	public final void pageShown()
	{
		super.pageShown();
	}

	public final void pageShown(IWizardPage oldPage)
	{
		super.pageShown(oldPage);
	}

	/**
	 * Skips TSWizardPage's check, so any IWizard is accepted, although getTSWizard and the leave
	 * and show callbacks still cast to TSWizard.
	 */
	public void setWizard(IWizard newWizard)
	{
		// note, the TSWizardPage throws an exception, but
		// I don't want that.  I merely want to call
		// setWizard in WizardPage.
		super.originalSetWizard(newWizard);
	}	
}
