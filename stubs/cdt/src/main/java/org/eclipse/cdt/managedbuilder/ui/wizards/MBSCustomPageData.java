/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageData (one page
 * registered to extension point org.eclipse.cdt.managedbuilder.ui.newWizardPages).
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;

public final class MBSCustomPageData
{
    private final IWizardPage page;

    MBSCustomPageData(IWizardPage page)
    {
        this.page = page;
    }

    public IWizardPage getWizardPage()
    {
        return page;
    }
}
