/*
 * Stand-in for CDT's org.eclipse.cdt.ui.newui.AbstractCPropertyTab (base of the tabs that CDT's
 * property pages host, contributed to extension point org.eclipse.cdt.ui.cPropertyTab).
 * Plain: the hosting page calls createControls(parent, page); the tab fills usercomp.
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCPropertyTab
{
    /** The composite the tab puts its controls in */
    protected Composite usercomp;

    /** The page hosting this tab */
    public ICPropertyProvider page;

    /** Called by the hosting page */
    public void createControls(Composite parent, ICPropertyProvider provider)
    {
        page = provider;
        createControls(parent);
    }

    protected void createControls(Composite parent)
    {
        usercomp = new Composite(parent, SWT.NONE);
        usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    public boolean canBeVisible()
    {
        return true;
    }

    protected abstract void performApply(ICResourceDescription src, ICResourceDescription dst);

    protected abstract void performDefaults();

    protected abstract void updateData(ICResourceDescription cfg);

    protected abstract void updateButtons();
}
