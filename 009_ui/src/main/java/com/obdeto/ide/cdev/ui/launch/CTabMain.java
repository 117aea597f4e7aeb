/*
 * Builds a two-column form with a project field, a program field and a read-only combo of the
 * registered target names, and keeps these three values in step with a launch configuration.
 * setDefaults fills a new configuration from the workbench selection or the active editor's input,
 * found by getContext. initializeFrom copies the stored attributes into the widgets, and
 * performApply writes them back, with the target under LaunchConstants.ATTR_TARGET_ID. Any edit in
 * a widget calls updateLaunchConfigurationDialog, which hands the new values back to the dialog.
 */
package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.ide.cdev.launch.LaunchConstants;

import java.util.Collection;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Launch tab for the project, the program (project relative path) and the target the program runs
 * on.
 */
public class CTabMain extends ACTimestormLaunchConfigurationTab
{
   /**
    * The three widgets stay null until createControl runs, and initializeFrom and performApply use
    * them without a check, so the control must be created before either is called.
    */
   private Text  fProjText = null;

   private Text  fProgText = null;

   private Combo fTargetCombo = null;


   @Override
   public void createControl(Composite parent)
   {
      Composite comp = new Composite(parent, SWT.NONE);
      setControl(comp);
      comp.setLayout(new GridLayout(2, false));

      // One listener serves all three widgets, so an edit in any of them, including a combo pick,
      // is passed on to the dialog.
      ModifyListener listener = new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent evt)
         {
            updateLaunchConfigurationDialog();
         }
      };

      new Label(comp, SWT.NONE).setText("Project:"); //$NON-NLS-1$
      fProjText = new Text(comp, SWT.SINGLE | SWT.BORDER);
      fProjText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      fProjText.addModifyListener(listener);

      new Label(comp, SWT.NONE).setText("C/C++ Application:"); //$NON-NLS-1$
      fProgText = new Text(comp, SWT.SINGLE | SWT.BORDER);
      fProgText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      fProgText.addModifyListener(listener);

      new Label(comp, SWT.NONE).setText("Target:"); //$NON-NLS-1$
      fTargetCombo = new Combo(comp, SWT.READ_ONLY);
      fTargetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // The combo lists the target names known when the tab is built; a target registered later
      // shows up only when the tab is made again.
      Collection<String> names = TargetsModel.getModel().getTargetNames();
      fTargetCombo.setItems(names.toArray(new String[names.size()]));
      fTargetCombo.addModifyListener(listener);
   }


   /**
    * The resource selected in the active workbench page, or the input of its active editor; null
    * if there is none. Lets a new configuration start from what the user launched.
    */
   private IResource getContext()
   {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      // getActiveWorkbenchWindow gives null when no workbench window is active, and then there is
      // no context.
      IWorkbenchPage page = window == null ? null : window.getActivePage();
      if (page == null)
         return null;

      Object element = null;
      // A structured selection wins even when it is empty: getFirstElement then gives null, and
      // the active editor is not consulted.
      ISelection selection = page.getSelection();
      if (selection instanceof IStructuredSelection)
         element = ((IStructuredSelection) selection).getFirstElement();
      else if (page.getActiveEditor() != null)
         element = page.getActiveEditor().getEditorInput();

      // Adapting lets selected elements that are not resources themselves still lead to one; the
      // adapter can still be null.
      if (element instanceof IAdaptable)
         return ((IAdaptable) element).getAdapter(IResource.class);
      return null;
   }


   @Override
   public void setDefaults(ILaunchConfigurationWorkingCopy config)
   {
      IResource resource = getContext();
      if (resource != null)
      {
         // The project name is set for any selected resource. Only a file also sets the program,
         // as a path relative to its project: /proj/src/main.c gives src/main.c.
         config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, resource.getProject().getName());
         if (resource instanceof IFile)
            config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME,
                  resource.getProjectRelativePath().toString());
      }
   }


   @Override
   public void initializeFrom(ILaunchConfiguration configuration)
   {
      try
      {
         // Each attribute defaults to "", so setText never receives null for a configuration that
         // lacks it.
         fProjText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
         fProgText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
         // A target that is no longer registered leaves the combo empty.
         fTargetCombo.setText(configuration.getAttribute(LaunchConstants.ATTR_TARGET_ID, "")); //$NON-NLS-1$
      }
      catch (CoreException e)
      {
         // A failed read shows the status message in the tab and leaves any widget it had not yet
         // reached with its earlier text.
         setErrorMessage(e.getStatus().getMessage());
      }
   }


   @Override
   public void performApply(ILaunchConfigurationWorkingCopy configuration)
   {
      configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, getAttributeValueFrom(fProjText));
      configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, getAttributeValueFrom(fProgText));
      // The combo text is saved as it stands, "" when nothing is picked; the launch delegate looks
      // this name up in TargetsModel and aborts if no target is found.
      configuration.setAttribute(LaunchConstants.ATTR_TARGET_ID, fTargetCombo.getText());
   }


   @Override
   public String getName()
   {
      return "Main"; //$NON-NLS-1$
   }
}
