package com.obdeto.ide.cdev.ui.launch;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.ui.CLaunchConfigurationTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Text;

/**
 * Base tab with shared helpers for reading the CDT project attribute and text widget values.
 */
abstract public class ACTimestormLaunchConfigurationTab extends CLaunchConfigurationTab {

	/**
	 * This method returns an IProject that corresponds to the launch
	 * configuration given. If none of the attributes are set to valid entries
	 * that indicate a project, the method returns null.
	 * 
	 * @param configuration -
	 *            A valid launch configuration object.
	 * @return The project that matches the attribute values of the
	 *         configuration, otherwise null.
	 */
	protected IProject getProject(ILaunchConfiguration configuration) {
		IProject project = null;

		String projectName = null;
		// First try to get the project attribute
		try {
			// A missing attribute yields the null default; a CoreException returns null at once.
			projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
		} catch (CoreException e1) {
			return project;
		}

		// If the attribute isn't null and isn't empty, get the project object
		if (projectName != null && !projectName.equals("")) {
			// getProject returns a handle even for a name with no project, so exists() decides the
			// result.
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// If it exists then return it
			if (project.exists()) {
				return project;
			}
		}

		// Reached for an empty name, a missing name, or a project that does not exist in the
		// workspace.
		return null;
	}

	/**
	 * Helper method. Simplifies getting text from the passed in text widget.
	 * 
	 * @param text -
	 *            A valid Text widget from which to get the text.
	 * @return null if there is no text passed in (after it is stripped. The
	 *         stripped text otherwise.
	 */
	protected String getAttributeValueFrom(Text text) {
		// Whitespace-only text counts as unset, e.g. "  " gives null and " a " gives "a".
		String value = text.getText().trim();
		if (value.length() > 0) {
			return value;
		}
		return null;
	}
}
