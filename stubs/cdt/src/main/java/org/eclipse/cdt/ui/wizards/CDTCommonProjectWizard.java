/*
 * Stand-in for CDT's org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard (CDT's New C/C++ Project
 * wizard). Plain: the concrete wizard that makes the project answers getProject.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public abstract class CDTCommonProjectWizard extends BasicNewResourceWizard
{
    /** The project the wizard makes (made at once when onFinish) */
    public abstract IProject getProject(boolean defaults, boolean onFinish);
}
