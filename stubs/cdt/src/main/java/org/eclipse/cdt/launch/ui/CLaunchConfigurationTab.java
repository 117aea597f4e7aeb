/*
 * Stand-in for CDT's org.eclipse.cdt.launch.ui.CLaunchConfigurationTab (base class of CDT's
 * launch configuration tabs). Plain: the platform's tab base is all the project's tabs use.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

public abstract class CLaunchConfigurationTab extends AbstractLaunchConfigurationTab
{
}
