package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.core.ui.licensing.LicenseUI;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tab group of the remote launch type. Without a valid license its only tab is the license error
 * tab.
 */
public class LaunchConfigTabs extends AbstractLaunchConfigurationTabGroup
{
   @Override
   public void createTabs(ILaunchConfigurationDialog dialog, String mode)
   {
      CDevUIPlugin plugin = CDevUIPlugin.getDefault();
      if (!plugin.hasValidLicense())
      {
         setTabs(new ILaunchConfigurationTab[] { LicenseUI.newLicenseErrorTab(plugin, plugin.getLicense()) });
         return;
      }

      // The main tab comes first: the tabs after it read the program it sets. In debug mode CDT's
      // debugger tab follows it.
      List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>(Arrays.asList(new CTabMain(),
            new CTabArguments(), new CTabDownloadFiles(), new EnvironmentTab(), new CommonTab()));
      if (ILaunchManager.DEBUG_MODE.equals(mode))
         tabs.add(1, new CDebuggerTab(false));
      setTabs(tabs.toArray(new ILaunchConfigurationTab[tabs.size()]));
   }
}
