/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage (base of the pages
 * that extension point org.eclipse.cdt.managedbuilder.ui.newWizardPages adds to CDT's New Project
 * wizard). Plain: the page is complete when the subclass says so; the wizard orders the pages.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class MBSCustomPage implements IWizardPage
{
    protected IWizard wizard;

    protected String pageID;

    private IWizardPage previousPage;

    public MBSCustomPage(String pageID)
    {
        this.pageID = pageID;
    }

    public MBSCustomPage()
    {
    }

    protected abstract boolean isCustomPageComplete();

    public boolean isPageComplete()
    {
        return isCustomPageComplete();
    }

    public boolean canFlipToNextPage()
    {
        return isPageComplete() && getNextPage() != null;
    }

    public IWizardPage getNextPage()
    {
        return wizard == null ? null : wizard.getNextPage(this);
    }

    public IWizardPage getPreviousPage()
    {
        if (previousPage == null && wizard != null)
            return wizard.getPreviousPage(this);
        return previousPage;
    }

    public void setPreviousPage(IWizardPage page)
    {
        previousPage = page;
    }

    public IWizard getWizard()
    {
        return wizard;
    }

    public void setWizard(IWizard newWizard)
    {
        wizard = newWizard;
    }
}
