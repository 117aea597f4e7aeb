package com.obdeto.core.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This is the basic page for our base class.  One IMPORTANT
 * note about the TSWizardPage base class and the wizard framework.
 * When using the TSWizardPage, I totally don't care about the
 * getPreviousPage() or getNextPage methods.  This is done
 * on the overloaded wizard your use when you use this 
 * framework.  I have simple methods that are enabled w/you
 * wanting to do error validation (return false in nextPress)
 * or keeping track and knowing how you got here (pageShown(oldPage)).
 * <p>
 * Again, each object that extends TSWizardPage will only know about 
 * it's previous and next page if the wizard explicitilly provides
 * those view instances since the previous and next view instances 
 * DEPEND on the previous or next values the user has selected or 
 * what was the first page.
 * <p>
 * OK, since we're only really going to live happy with our own
 * wizard context, setWizard() only accepts a subclass of TSWizard
 * and getTSWizard() casts the wizard to it.
 * <p>
 * The rest of this class is just a re-write of the methods in WizardPage
 * against the new TSWizard type.  I also have to make sure I use the
 * previous page and next page as passed INTO the methods as it might not
 * be there permanently.
 *
 */
public abstract class TSWizardPage extends WizardPage implements ITSWizardPage
{

	/**
	 * Constructor for WizardPage.
	 * @param pageName
	 */
	public TSWizardPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Constructor for WizardPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public TSWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	/**
	 * We must be a TSWizard or we will not work!
	 */
	public void setWizard(IWizard newWizard)
	{
		// Any other wizard type is rejected, because getTSWizard casts without checking.
		if( !(newWizard instanceof TSWizard) )
		{
			throw new RuntimeException("Invalid wizard for page");
		}
		super.setWizard(newWizard);
	}
	
	/**
	 * This method allows a subclass (such as ValidatedWizardPage)
	 * to really call the setWizard in WizardPage.  Not that I should
	 * but this is life sometimes.
	 */
	protected void originalSetWizard(IWizard newWizard)
	{
		// Calls WizardPage.setWizard directly, without the TSWizard check.
		super.setWizard(newWizard);
	}
	
	public TSWizard getTSWizard()
	{
		return (TSWizard)getWizard();
	}

	public boolean leavingPage(IWizardPage newPage)
	{
		// getNextPage may return a delegate, so it is unwrapped before comparing it with the real
		// page the wizard passes in.
		IWizardPage convertedNext = getTSWizard().convertDelegate(this.getNextPage());
		
		// nextPressed runs only on a move to the next page; moving back or jumping elsewhere is
		// never vetoed.
		if( newPage == convertedNext )
		{
			return this.nextPressed();
		}
		else
		{
			return true;
		}		
	}

	public boolean nextPressed()
	{
		return true;
	}

	public void pageShown(IWizardPage oldPage)
	{
		TSWizard wizard = getTSWizard();
		// Example: when coming back from a later page, that page's next page is not this one, so
		// the no-argument pageShown is skipped.
		IWizardPage actualNext = oldPage == null ? null : wizard.convertDelegate(oldPage.getNextPage());
		if( oldPage == null || actualNext == this )
		{
			pageShown();
		}
	}
	

	public void pageShown()
	{
		// do nothing
	}
	
	protected boolean isCurrentPage() 
	{
		return isCurrentPage(getContainer(), this);
	}
	
	/**
	 * The container's current page is usually a delegate, so it is unwrapped before the identity
	 * check. A null container or a missing current page counts as not current.
	 */
	public static boolean isCurrentPage(IWizardContainer container, IWizardPage page) {
		if( container == null ) {
			return false;
		}
		IWizardPage delegate = container.getCurrentPage();
		if( delegate == null ) {
			return false;
		}
		IWizard wizard = delegate.getWizard();
		IWizardPage current;
		if( wizard instanceof TSWizard ) {
			current = ((TSWizard)wizard).convertDelegate(delegate);
		} else {
			current = delegate;
		}

		if( current == page ) {
			return true;
		}
		else {
			return false;
		}
	}
}
