package com.obdeto.core.ui.wizard;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This is a class that sits inside the wizard framework.  It
 * merely wraps up a normal IWizardPage.  When this is added
 * into the wizard instead of the real page, the page will
 * get set with the new wizard and then the pageDelegate will
 * back delegate to the real page.
 * 
 *
 */
final class PageDelegate implements IWizardPage, IMessageProvider
{
	/**
	 * The owning wizard; setWizard accepts only this one.
	 */
	private TSWizard myWizard;
	private IWizardPage actualPage;
	
	
	/**
	 * Constructor for PageDelegate.
	 */
	PageDelegate(IWizardPage actualPage, TSWizard inWizard)
	{
		this.actualPage = actualPage;
		myWizard = inWizard;
	}
	
	

	/**
	 * @return Returns the actualPage.
	 */
	public IWizardPage getActualPage()
	{
		return actualPage;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#setWizard(org.eclipse.jface.wizard.IWizard)
	 */
	public void setWizard(IWizard newWizard)
	{
		if( newWizard != myWizard )
		{
			// Any other wizard is rejected, so the delegate stays tied to the wizard that created
			// it.
			throw new RuntimeException("Invalid setWizard call");
		}
		actualPage.setWizard(newWizard);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		// let the wizard know we're being shown. This will call
		// the page and decide if we can leave the current page.
		if( visible )
		{
			// Must come before the check below: pageShown may veto the move and show the old page
			// again, which changes getCurrentPage.
			myWizard.pageShown(this);
		}
		// The real page's visibility follows the wizard's current page, not the flag passed in, so
		// after a veto the old page stays shown.
		if( this == myWizard.getCurrentPage() )
		{
			actualPage.setVisible(true);
		}
		else
		{
			actualPage.setVisible(false);
		}
	}
	
	/**
	 * A page that is not a message provider reports NONE.
	 */
	public int getMessageType()
	{
		if( actualPage instanceof IMessageProvider )
		{
			return ((IMessageProvider)actualPage).getMessageType();
		}
		else
		{
			return IMessageProvider.NONE;
		}
	}


	// OK, now for the rest that just pass to the delegate
	public IWizardPage getNextPage()
	{
		// Neighbour pages come back wrapped, so the container only ever sees delegates; null stays
		// null.
		return myWizard.getDelegate(actualPage.getNextPage());
	}

	public IWizardPage getPreviousPage()
	{
		return myWizard.getDelegate(actualPage.getPreviousPage());
	}

	public boolean canFlipToNextPage()
	{
		return actualPage.canFlipToNextPage();
	}

	public String getName()
	{
		return actualPage.getName();
	}

	public IWizard getWizard()
	{
		// Returns the real page's wizard, which TSWizard.getDelegate compares against itself.
		return actualPage.getWizard();
	}

	public boolean isPageComplete()
	{
		return actualPage.isPageComplete();
	}

	public void setPreviousPage(IWizardPage page)
	{
		actualPage.setPreviousPage(page);
	}

	@Override
	public void createControl(Composite parent)
	{
		actualPage.createControl(parent);
	}

	@Override
	public void dispose()
	{
		actualPage.dispose();
	}

	@Override
	public Control getControl()
	{
		return actualPage.getControl();
	}

	@Override
	public String getDescription()
	{
		return actualPage.getDescription();
	}

	@Override
	public String getErrorMessage()
	{
		return actualPage.getErrorMessage();
	}

	@Override
	public Image getImage()
	{
		return actualPage.getImage();
	}

	@Override
	public String getMessage()
	{
		return actualPage.getMessage();
	}

	@Override
	public String getTitle()
	{
		return actualPage.getTitle();
	}

	@Override
	public void performHelp()
	{
		actualPage.performHelp();
	}

	@Override
	public void setDescription(String description)
	{
		actualPage.setDescription(description);
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image)
	{
		actualPage.setImageDescriptor(image);
	}

	@Override
	public void setTitle(String title)
	{
		actualPage.setTitle(title);
	}

}
