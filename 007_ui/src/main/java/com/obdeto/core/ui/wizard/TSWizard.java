package com.obdeto.core.ui.wizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * This is an implementation of our TSWizard.  One important note
 * about the API to this interface, most of your wizard pages should
 * be using the delegate rather than the actual page as the previous
 * and next pages are absolutely? going to be correct.  See the 
 * getActualPage() and convertDelegate() methods on TSWizard for
 * details of converting your pages.. 
 * 
 *
 */
public abstract class TSWizard extends Wizard
{
	/**
	 * The last delegate accepted by pageShown; null before the first page is shown.
	 */
	private PageDelegate currentPage = null;
	
	/**
	 * Maps each real page to its single delegate; delegates are never used as keys.
	 */
	private Map delegates = new HashMap();

	/**
	 * Constructor for TSWizard.
	 */
	public TSWizard()
	{
		super();
	}

	void pageShown(PageDelegate newPage)
	{
		// A repeat call for the current page returns here, which ends the re-entry caused by
		// showPage below.
		if( newPage == currentPage )
		{
			return;
		}
		boolean canLeave;
		
		if( currentPage != null )
		{
			IWizardPage actualCurrent = currentPage.getActualPage();
			if( actualCurrent instanceof ITSWizardPage )
			{
				canLeave = ((ITSWizardPage)actualCurrent).leavingPage(newPage.getActualPage());
			}
			else
			{
				canLeave = true;
			}
		}
		else
		{
			canLeave = true;
		}
		// A veto puts the container back on the current page and leaves currentPage unchanged.
		if( !canLeave )
		{
			IWizardPage origPrev = currentPage.getPreviousPage();
			/**
			 * This is some hackery to set the dialog to show the old page
			 * if it is not the one we want and if we can't leave the page.
			 * We have to get the previous value though and set it otherwise
			 * it'll be set to us.
			 */
			getContainer().showPage(currentPage);
			
			// the dialog will set the value which will call a pageShown again,
			// that is checked before and will quickly fail the same page test and
			// get us here to reset back what we had.
			currentPage.setPreviousPage(origPrev);
		}
		else
		{
			// The new page is told which delegate it came from before currentPage moves; that is
			// null on the first show.
			IWizardPage actualNew = newPage.getActualPage();
			if( actualNew instanceof ITSWizardPage )
			{
				((ITSWizardPage)actualNew).pageShown(currentPage);
			}
			currentPage = newPage;
		}
	}
	
	PageDelegate getCurrentPage()
	{
		return currentPage;
	}

	PageDelegate getDelegate(IWizardPage page)
	{
		if( page == null )
		{
			return null;
		}
		// A delegate belonging to another wizard is unwrapped and gets one of ours.
		if( page instanceof PageDelegate && page.getWizard() == this )
		{
			return (PageDelegate)page;
		}
		page = convertDelegate(page);
		PageDelegate ret = (PageDelegate)delegates.get(page);
		if( ret == null )
		{
			// A page reached only through navigation gets its delegate on first lookup.
			ret = addDelegate(page);
		}
		return ret;
	}
	
	public IWizardPage convertDelegate(IWizardPage maybeDelegate)
	{
		if( maybeDelegate instanceof PageDelegate )
		{
			return ((PageDelegate)maybeDelegate).getActualPage();
		}
		else
		{
			return maybeDelegate;
		}
	}
	
	public IWizardPage getActualPage(String name) 
	{
		return convertDelegate(getPage(name));
	}

	// this will be used to add a new delegate item into the wizard page's delegate
	public void addPage(IWizardPage page)
	{
		// Only ITSWizardPage pages are wrapped; other pages go to Wizard unchanged and get no
		// leave or show callbacks.
		if( page instanceof ITSWizardPage )
		{
			PageDelegate delegate = addDelegate(page);
			super.addPage(delegate);
		}
		else
		{
			super.addPage(page);
		}
	}
	
	private PageDelegate addDelegate(IWizardPage page)
	{
		page = convertDelegate(page);
		if( delegates.containsKey(page) )
		{
			// Adding the same real page twice fails, whether it is passed directly or through its
			// delegate.
			throw new RuntimeException("Page added twice");
		}
		PageDelegate delegate = new PageDelegate(page, this);
		delegates.put(page, delegate);
		return delegate;
	}
	
	// we get the same page too
	public IWizardPage getNextPage(IWizardPage page)
	{
		// Wizard looks pages up in its own list, which holds delegates, so a real page is swapped
		// for its delegate first.
		if( page instanceof ITSWizardPage )
		{
			PageDelegate inDelegate = getDelegate(page);
			return super.getNextPage(inDelegate);
		}
		else
		{
			return super.getNextPage(page);
		}
	}

	public IWizardPage getPreviousPage(IWizardPage page)
	{
		if( page instanceof ITSWizardPage )
		{
			PageDelegate inDelegate = getDelegate(page);
			return super.getPreviousPage(inDelegate);
		}
		else
		{
			return super.getPreviousPage(page);
		}
	}
}
