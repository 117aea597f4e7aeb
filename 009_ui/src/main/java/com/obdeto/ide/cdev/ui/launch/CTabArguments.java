/*
 * Edits a launch configuration's program arguments, working directory and the command to run, and
 * stores them as attributes. initializeFrom fills the widgets from a configuration, performApply
 * writes them back, and setDefaults seeds a new configuration. isValid re-reads the program name,
 * refreshes the command field and rejects an empty working directory or command. programName is
 * shared state: readProgramName sets it and getDefaultCommand reads it, so the name must be read
 * before a default command is built. Every text field and the checkbox asks the dialog to re-check
 * the tab when it changes.
 */
package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.ide.cdev.launch.CLaunchUtil;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CTabArguments extends ACTimestormLaunchConfigurationTab
{
   /**
    * Relative working directory used by setDefaults, and as the fallback in initializeFrom when
    * the attribute is absent.
    */
   protected static final String DEFAULT_WORKING_DIR = "."; //$NON-NLS-1$

   protected static final String DEFAULT_PROGRAM_ARGS = ""; //$NON-NLS-1$

   protected static final String DEFAULT_EXEC_COMMAND = ""; //$NON-NLS-1$

   // Program arguments widgets
   protected Label fPrgmArgumentsLabel = null;

   protected Text  fPrgmArgumentsText = null;

   /**
    * When checked, the command field is disabled and rebuilt from the working directory plus
    * programName.
    */
   protected Button fUseDefaultsCheck = null;

   protected Label fWorkingDirLabel = null;

   protected Text  fWorkingDirText = null;

   protected Label fExecCommandLabel = null;

   protected Text  fExecCommandText = null;


   /**
    * Null until readProgramName runs; while null, getDefaultCommand yields an empty command.
    */
   private String  programName;


   @Override
   public void createControl(Composite parent)
   {
      CDevUIPlugin plugin = CDevUIPlugin.getDefault();
      
      Composite comp = new Composite(parent, SWT.NONE);
      setControl(comp);
      GridLayout topLayout = new GridLayout();
      comp.setLayout(topLayout);

      createVerticalSpacer(comp, 1);

      fPrgmArgumentsLabel = new Label(comp, SWT.NONE);
      fPrgmArgumentsLabel.setText(plugin.getMessage("ArgumentsTab_ArgsLabel")); //$NON-NLS-1$
      // Multi-line, wrapping field with a 40-pixel height hint so several arguments stay visible.
      fPrgmArgumentsText = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.heightHint = 40;
      fPrgmArgumentsText.setLayoutData(gd);
      // Each edit asks the dialog to refresh, which re-runs isValid and so re-derives the default
      // command.
      fPrgmArgumentsText.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent evt)
         {
            updateLaunchConfigurationDialog();
         }
      });

      createVerticalSpacer(comp, 1);

      // Working dir selection
      fWorkingDirLabel = new Label(comp, SWT.NONE);
      fWorkingDirLabel.setText(plugin.getMessage("ArgumentsTab_WorkingDirLabel")); //$NON-NLS-1$
      fWorkingDirLabel.setLayoutData(new GridData());
      fWorkingDirText = new Text(comp, SWT.SINGLE | SWT.BORDER);
      fWorkingDirText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      fWorkingDirText.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent evt)
         {
            updateLaunchConfigurationDialog();
         }
      });

      fUseDefaultsCheck = new Button(comp, SWT.CHECK);
      fUseDefaultsCheck.setText("Use default command"); //$NON-NLS-1$
      // The checkbox only triggers a refresh; the enabling and refilling of the command field
      // happen in useDefaultsChanged during validation.
      fUseDefaultsCheck.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            updateLaunchConfigurationDialog();
         }
      });

      fExecCommandLabel = new Label(comp, SWT.NONE);
      fExecCommandLabel.setText(plugin.getMessage("ArgumentsTab_CommandLabel")); //$NON-NLS-1$
      fExecCommandLabel.setLayoutData(new GridData());
      fExecCommandText = new Text(comp, SWT.SINGLE | SWT.BORDER);
      fExecCommandText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      fExecCommandText.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent evt)
         {
            updateLaunchConfigurationDialog();
         }
      });

   }


   /**
    * A project that CLaunchUtil reports as an LKM project runs a fixed install script. Any other
    * project uses the last segment of the program path, e.g. "Debug/app" gives "app". An empty
    * path has no segments, so lastSegment returns null and programName becomes null.
    */
   private void readProgramName(ILaunchConfiguration config) throws CoreException
   {
      // Check to see if this is a LKM project
      if (CLaunchUtil.isLKMProject(getProject(config)))
      {
         programName = "mod_install.sh";
      }
      else
      {
         programName = new Path(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")).lastSegment(); //$NON-NLS-1$
      }
   }


   /**
    * Joins the directory and program name with exactly one slash: "." gives "./app", "/tmp/" gives
    * "/tmp/app".
    */
   private String getDefaultCommand(String workingDir)
   {
      if (programName == null)
         return ""; //$NON-NLS-1$

      return workingDir + (workingDir.endsWith("/") ? "" : "/") + programName; //$NON-NLS-1$ //$NON-NLS-2$
   }


   /**
    * Writing only on a real change avoids a modify event, which would call
    * updateLaunchConfigurationDialog and re-enter isValid again.
    */
   private void setText(Text t, String s)
   {
      if (!t.getText().equals(s))
         t.setText(s);
   }


   private void useDefaultsChanged()
   {
      if (fUseDefaultsCheck.getSelection())
      {
         fExecCommandLabel.setEnabled(false);
         fExecCommandText.setEnabled(false);
         // The working directory is trimmed, so " /opt " gives "/opt/app". When unchecked, the
         // field keeps whatever text it last held.
         setText(fExecCommandText, getDefaultCommand(fWorkingDirText.getText().trim()));
      }
      else
      {
         fExecCommandLabel.setEnabled(true);
         fExecCommandText.setEnabled(true);
      }
   }


   @Override
   public void dispose()
   {
      // Do nothing
   }


   @Override
   public boolean isValid(ILaunchConfiguration config)
   {
      try
      {
         // A failed read is ignored; programName keeps its previous value.
         readProgramName(config);
      }
      catch (CoreException ex)
      {
      }

      // Refreshing the command first means the emptiness check below sees the default command for
      // the current working directory.
      useDefaultsChanged();

      // The working directory is checked before the command, so only the first failure's message
      // is shown.
      if (fWorkingDirText.getText().trim().equals("")) //$NON-NLS-1$
      {
         setErrorMessage(CDevUIPlugin.getDefault().getMessage("ArgumentsTab_ErrorNoWorkingDir")); //$NON-NLS-1$
         return false;
      }

      if (fExecCommandText.getText().trim().equals("")) //$NON-NLS-1$
      {
         setErrorMessage(CDevUIPlugin.getDefault().getMessage("ArgumentsTab_ErrorNoCommand")); //$NON-NLS-1$
         return false;
      }
      // Clears any earlier message once both fields are filled.
      setErrorMessage(null);

      return true;
   }


   @Override
   public void setDefaults(ILaunchConfigurationWorkingCopy config)
   {
      try
      {
         // Reads the program name first so the stored default command includes it, e.g. "./app".
         readProgramName(config);
      }
      catch (CoreException ex)
      {
      }

      config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, DEFAULT_PROGRAM_ARGS);
      config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, DEFAULT_WORKING_DIR);
      config.setAttribute("com.obdeto.ide.USE_DEFAULT_COMMAND", true); //$NON-NLS-1$
      config.setAttribute("com.obdeto.ide.EXEC_COMMAND", getDefaultCommand(DEFAULT_WORKING_DIR)); //$NON-NLS-1$
   }


   @Override
   public void initializeFrom(ILaunchConfiguration configuration)
   {
      try
      {
         readProgramName(configuration);

         String progArgs = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
               DEFAULT_PROGRAM_ARGS);
         String workDir = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY,
               DEFAULT_WORKING_DIR);
         // If no command is stored, the default for the stored working directory is used.
         String execCmd = configuration.getAttribute("com.obdeto.ide.EXEC_COMMAND", getDefaultCommand(workDir)); //$NON-NLS-1$

         // With no stored flag, the default is assumed in use exactly when the stored command
         // equals the computed default.
         boolean useDefaultCmd = configuration.getAttribute("com.obdeto.ide.USE_DEFAULT_COMMAND", //$NON-NLS-1$
               execCmd.equals(getDefaultCommand(workDir)));

         fPrgmArgumentsText.setText(progArgs);
         fWorkingDirText.setText(workDir);
         // In default mode the command text is not set here; useDefaultsChanged fills it from the
         // working directory.
         if (useDefaultCmd)
            fUseDefaultsCheck.setSelection(true);
         else
         {
            fUseDefaultsCheck.setSelection(false);
            fExecCommandText.setText(execCmd);
         }
         useDefaultsChanged();
      }
      catch (CoreException e)
      {
         // Reports and logs the read failure; widgets set before the failure keep their new
         // values.
         setErrorMessage(CDevUIPlugin.getDefault().getFormattedMessage(
               "ArgumentsTab_ErrorWhileReading", e.getStatus().getMessage())); //$NON-NLS-1$
         LaunchUIPlugin.log(e);
      }
   }


   @Override
   public void performApply(ILaunchConfigurationWorkingCopy configuration)
   {
      configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
            getAttributeValueFrom(fPrgmArgumentsText));
      configuration
            .setAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, getAttributeValueFrom(fWorkingDirText));
      // The command text is stored even in default mode, so the attribute holds the command
      // computed from the current working directory.
      configuration.setAttribute("com.obdeto.ide.EXEC_COMMAND", getAttributeValueFrom(fExecCommandText)); //$NON-NLS-1$
      configuration.setAttribute("com.obdeto.ide.USE_DEFAULT_COMMAND", fUseDefaultsCheck.getSelection()); //$NON-NLS-1$
   }


   @Override
   public String getName()
   {
      return CDevUIPlugin.getDefault().getMessage("ArgumentsTab_Name"); //$NON-NLS-1$
   }


   @Override
   public Image getImage()
   {
      return LaunchImages.get(LaunchImages.IMG_VIEW_ARGUMENTS_TAB);
   }
}
