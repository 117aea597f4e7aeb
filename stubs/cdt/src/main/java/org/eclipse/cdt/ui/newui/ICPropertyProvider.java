/*
 * Stand-in for CDT's org.eclipse.cdt.ui.newui.ICPropertyProvider (the CDT property page that
 * hosts property tabs).
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.core.runtime.IAdaptable;

public interface ICPropertyProvider
{
    /** The description of the resource (and its configuration) the page shows */
    ICResourceDescription getResDesc();

    /** The element (project, folder, file) the page was opened on */
    IAdaptable getElement();
}
