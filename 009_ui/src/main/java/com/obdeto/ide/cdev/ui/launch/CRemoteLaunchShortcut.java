/*
 * Handles launch shortcuts by turning the selected element or the editor input into a workspace
 * resource. For that resource it finds or creates a launch configuration of one fixed type. It
 * does not launch directly; it opens the launch configuration dialog with that configuration
 * selected. Existing configurations are matched by project name, and an exact program-path match
 * is preferred. New configurations get their defaults from LaunchConfigTabs, which are wired to a
 * stub dialog.
 */
package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

public class CRemoteLaunchShortcut implements ILaunchShortcut {

	public void launch(ISelection selection, String mode) 
	{
		if (selection instanceof IStructuredSelection)
		{
			// Only the first selected element is used. For an empty selection it is null,
			// adaptResource returns null, and nothing happens.
			Object element = ((IStructuredSelection)selection).getFirstElement();
			IResource resource = adaptResource(element);
			if (resource != null) {
				launch(resource, mode);
			}
		}
	}

	public void launch(IEditorPart editor, String mode) 
	{
		IResource resource = adaptResource(editor.getEditorInput());
		if (resource != null) {
			launch(resource, mode);
		}
	}

	private IResource adaptResource(Object o)
	{
		if (o instanceof IAdaptable)
		{
			// Elements without a resource adapter yield null, which both callers treat as nothing
			// to launch.
			return ((IAdaptable)o).getAdapter(IResource.class);
		}
		return null;
	}
	
	private ILaunchConfigurationType getRemoteLaunchConfigType()
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		return launchManager.getLaunchConfigurationType("com.obdeto.ide.cdev.ui.launch.launchConfigDelegate");
	}
	
	private ILaunchConfigurationTabGroup getTabGroup(final String mode)
	{
		final ILaunchConfigurationTabGroup ret = new LaunchConfigTabs();
		
		// Minimal dialog so the tabs can compute their defaults without a real UI
		ILaunchConfigurationDialog fakeDialog = new ILaunchConfigurationDialog(){
			public void setName(String name) {}
			public void updateMessage() {}
			public void updateButtons() {}
			public void setActiveTab(ILaunchConfigurationTab tab) {}
			public void setActiveTab(int index) {}
			public ILaunchConfigurationTab getActiveTab() { return null; }
			// Tabs can reach their sibling tabs through the group, and getMode returns the
			// caller's mode, so defaults can depend on run versus debug.
			public ILaunchConfigurationTab[] getTabs() { return ret.getTabs(); }
			public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException { assert false; }
			public String getMode() { return mode; }
			public String generateName(String name) { return DebugPlugin.getDefault().getLaunchManager().generateUniqueLaunchConfigurationNameFrom(name); }
		};
		
		// The tabs exist only after createTabs, so the loop must come after it. Each tab then gets
		// the stub, so setDefaults can query the mode and generate names.
		ret.createTabs(fakeDialog, mode);
		for (ILaunchConfigurationTab tab : ret.getTabs())
		{
			tab.setLaunchConfigurationDialog(fakeDialog);
		}
		
		return ret;
	}
	
	private void launch(IResource resource, String mode)
	{
		//First see if there is existing launch for this resource
		ILaunchConfiguration configuration = null;
		ILaunchConfigurationType configType = getRemoteLaunchConfigType();
		
		try
		{
			// Each configuration for the same project overwrites the candidate, and only an exact
			// program match stops the loop. With configs A (project p, program a.out) and B (p,
			// bin/x), resource p/bin/x stops at B. Resource p/src/y keeps whichever matching
			// config came last.
			for (ILaunchConfiguration config: DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType))
			{
				IPath programPath = AbstractCLaunchDelegate.getProgramPath(config);
				String projectName = AbstractCLaunchDelegate.getProjectName(config);
				//Match the project name; an exact match on the program file ends the search.
				if (resource.getProject().getName().equals(projectName))
				{
					configuration = config;
					if (resource.getProjectRelativePath().equals(programPath))
					{
						break;
					}
				}	
			}
		}
		catch (CoreException e)
		{
			// If the lookup fails, the configuration keeps whatever was matched before the
			// failure. If nothing was matched it stays null, and a new one is created below.
			CDevUIPlugin.getDefault().log(e);
		}
		
		//doesn't create one if already exists
		if (configuration == null)
		{
			try
			{
				// The name comes from the project name, made unique against existing
				// configurations.
				ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, DebugPlugin.getDefault().getLaunchManager().generateUniqueLaunchConfigurationNameFrom(resource.getProject().getName()));
				
				// Defaults come from the same tab group the dialog uses, so a new configuration
				// starts as the dialog would fill it.
				getTabGroup(mode).setDefaults(wc);
				configuration = wc.doSave();
			}
			catch (CoreException e)
			{
				CDevUIPlugin.getDefault().log(e);
			}
		}
		
		
		//if we didn't find configuration, or if we did not create/save one
		//then we do not launch...there must have been an error.
		if (configuration != null)
		{
			String groupId = DebugUITools.getLaunchGroup(configuration, mode).getIdentifier();			
			// The user still has to confirm in the dialog; nothing is launched here.
			DebugUITools.openLaunchConfigurationDialogOnGroup(CDevUIPlugin.getDefault().getDefaultShell(), new StructuredSelection(configuration), groupId);
		}
	}
}
