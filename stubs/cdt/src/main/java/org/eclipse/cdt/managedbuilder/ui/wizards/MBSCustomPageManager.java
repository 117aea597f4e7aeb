/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager (keeper of
 * the pages that extension point org.eclipse.cdt.managedbuilder.ui.newWizardPages adds to CDT's
 * New Project wizard). Plain: a page is made from its wizardPage element (attributes ID,
 * pageClass) when first asked for, and the same page is given after that.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;

public final class MBSCustomPageManager
{
    private static final Map<String, MBSCustomPageData> pages = new HashMap<String, MBSCustomPageData>();

    /** Returns the page registered with the id, or null if none is */
    public static synchronized MBSCustomPageData getPageData(String pageID)
    {
        MBSCustomPageData data = pages.get(pageID);
        if (data != null)
            return data;
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.eclipse.cdt.managedbuilder.ui.newWizardPages"))
        {
            if ("wizardPage".equals(element.getName()) && pageID.equals(element.getAttribute("ID")))
            {
                try
                {
                    data = new MBSCustomPageData((IWizardPage) element.createExecutableExtension("pageClass"));
                    pages.put(pageID, data);
                }
                catch (CoreException e)
                {
                    Platform.getLog(MBSCustomPageManager.class).log(e.getStatus());
                }
                break;
            }
        }
        return data;
    }
}
