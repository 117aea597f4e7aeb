/*
 * Manages a table of files to transfer to a target, each row being a source and a destination
 * directory. A row's data holds the source, either a file path or the "[Target Program]" marker
 * for the built program and its libraries; column 0 shows a label and column 1 the destination.
 * initializeFrom loads the library list, program name, target download method and rows from the
 * FILE_LIST attribute, which stores sources and destinations alternately. performApply flattens
 * the rows back into that list. The buttons add, edit, remove and restore the default row, or
 * start a download using the configuration last initialized or applied.
 */
package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.ui.table.RatioColumnResizeListener;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.launch.CLaunchUtil;
import com.obdeto.ide.cdev.launch.LaunchConstants;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;
import com.obdeto.ide.cdev.ui.targets.TargetCommProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CTabDownloadFiles extends ACTimestormLaunchConfigurationTab
{

   private Composite            tabDownloadFiles_;

   private Table                tblDownloadFiles_;

   private Label                lblDownloadMethod_;

   private Button               btnDownload_;

   private Button               btnRemove_;

   private Button               btnEdit_;

   private Button               btnRestoreDefault_;

   /**
    * Raw program-name attribute, shown in the marker row's label and passed to the default-file
    * edit dialog.
    */
   private String               targetProgram; // Name of target program

   /**
    * Library files of the build configuration, or an empty list when no resource or configuration
    * is found; the marker label counts them.
    */
   private List<File>           defaultLibs;

   /**
    * Set by both initializeFrom and performApply; downloadFiles reads the target and file list
    * from it rather than from the table.
    */
   private ILaunchConfiguration m_currLaunchConfiguration  = null;             // Current launch configuration for which contents are shown.

   /**
    * Null until initializeFrom reads it; used as the initial destination for added files and for
    * the restored default row.
    */
   private String               workingDir_                = null;

   public static final String   TARGET_DEFAULT_WORKING_DIR = ".";                //$NON-NLS-1$


   @Override
   public void createControl(Composite parent)
   {
      tabDownloadFiles_ = new Composite(parent, SWT.NULL);

      // Two columns: the table on the left and the button column on the right.
      GridLayout fileinfoLayout = new GridLayout(2, false);
      GridData fileinfoData = new GridData(GridData.FILL_BOTH);
      tabDownloadFiles_.setLayout(fileinfoLayout);
      tabDownloadFiles_.setLayoutData(fileinfoData);
      this.setControl(tabDownloadFiles_);

      // Spans both columns; setTransferMethod replaces this text with the target's download
      // status.
      lblDownloadMethod_ = new Label(tabDownloadFiles_, SWT.RIGHT);
      lblDownloadMethod_
            .setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Will_download_using__1")); //$NON-NLS-1$
      GridData lruntypedata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      lruntypedata.horizontalSpan = 2;
      lblDownloadMethod_.setLayoutData(lruntypedata);

      // Several rows can be selected, but updateBtns enables Edit and Remove only for exactly one.
      tblDownloadFiles_ = new Table(tabDownloadFiles_, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
            | SWT.V_SCROLL);
      TableLayout tableLayout = new TableLayout();
      GridData tdata = new GridData(GridData.FILL_BOTH);
      tblDownloadFiles_.setLayout(tableLayout);
      tblDownloadFiles_.setLayoutData(tdata);
      tblDownloadFiles_.setHeaderVisible(true);
      tblDownloadFiles_.setLinesVisible(true);

      TableColumn tc = new TableColumn(tblDownloadFiles_, SWT.NONE);
      tc.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_File_3")); //$NON-NLS-1$
      // Equal weights give both columns the same share of the table width.
      tableLayout.addColumnData(new ColumnWeightData(30));

      TableColumn tc2 = new TableColumn(tblDownloadFiles_, SWT.NONE);
      tc2.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Destination_Dir_4")); //$NON-NLS-1$
      tableLayout.addColumnData(new ColumnWeightData(30));

      tblDownloadFiles_.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            updateBtns();
         }
      });

      tc.pack();
      tc2.pack();

      // The resize listener is given ratio 1 for each column, matching the equal weights above.
      tblDownloadFiles_.addControlListener(new RatioColumnResizeListener(new int[] { 1, 1 }));

      Composite btns = new Composite(tabDownloadFiles_, SWT.NULL);
      GridLayout gl = new GridLayout();
      gl.marginHeight = 0;
      btns.setLayout(gl);
      btns.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));

      Button AddFile = new Button(btns, SWT.PUSH);
      AddFile.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Add_File..._5")); //$NON-NLS-1$
      GridData AddFiledata = new GridData();
      AddFiledata.horizontalAlignment = GridData.FILL;
      AddFile.setLayoutData(AddFiledata);
      AddFile.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            // Clearing the selection first disables Edit and Remove while the add dialog is open.
            tblDownloadFiles_.deselectAll();
            updateBtns();

            AddFileDialog dlg = new AddFileDialog(
                  tblDownloadFiles_.getShell(),
                  CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Add_File..._5"), "", true, workingDir_, true, tblDownloadFiles_); //$NON-NLS-1$ //$NON-NLS-2$
            dlg.open();

            // A row is added only when the dialog yields both a file and a destination.
            if (dlg.getFile() != null && dlg.getDestinationDir() != null)
            {
               TableItem tbl_row = new TableItem(tblDownloadFiles_, SWT.NONE);
               tbl_row.setText(0, dlg.getFile());
               tbl_row.setText(1, dlg.getDestinationDir());
               // For user-added rows the data and the label are the same path.
               tbl_row.setData(dlg.getFile());
               updateLaunchConfigurationDialog();
            }
         }
      });

      btnEdit_ = new Button(btns, SWT.PUSH);
      btnEdit_.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Edit..._7")); //$NON-NLS-1$
      GridData Editdata = new GridData();
      Editdata.horizontalAlignment = GridData.FILL;
      btnEdit_.setLayoutData(Editdata);
      btnEdit_.setEnabled(false);
      btnEdit_.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            // Edit is enabled only with exactly one row selected, so ti[0] is that row.
            TableItem[] ti = tblDownloadFiles_.getSelection();

            // Marker rows get a dialog where only the destination can change; the source stays the
            // marker.
            if (((String) (ti[0].getData())).startsWith("[Target Program]")) //$NON-NLS-1$
            {
               EditDefaultFileDialog dlg = new EditDefaultFileDialog(tblDownloadFiles_.getShell(),
                     CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Edit_File_8"), targetProgram, //$NON-NLS-1$
                     defaultLibs, ti[0].getText(1));

               dlg.open();

               if (dlg.getDestination() != null)
               {
                  ti[0].setText(1, dlg.getDestination());
                  updateLaunchConfigurationDialog();
               }
            }
            else
            {
               // Ordinary rows reopen the add dialog preset with the row's current file and
               // destination.
               AddFileDialog dlg = new AddFileDialog(tblDownloadFiles_.getShell(),
                     CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Edit_File_8"), ti[0].getText(0), true, ti[0].getText(1), true,//$NON-NLS-1$
                     tblDownloadFiles_);
               dlg.open();

               if (dlg.getFile() != null && dlg.getDestinationDir() != null)
               {
                  ti[0].setText(0, dlg.getFile());
                  ti[0].setText(1, dlg.getDestinationDir());
                  ti[0].setData(dlg.getFile());
                  updateLaunchConfigurationDialog();
               }
            }

         }
      });

      btnRemove_ = new Button(btns, SWT.PUSH);
      btnRemove_.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Remove_9")); //$NON-NLS-1$
      GridData Removedata = new GridData();
      Removedata.horizontalAlignment = GridData.FILL;
      btnRemove_.setLayoutData(Removedata);
      btnRemove_.setEnabled(false);
      btnRemove_.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            // Removes every selected row. Afterwards no row is selected, so updateBtns disables
            // Edit and Remove.
            int[] index = tblDownloadFiles_.getSelectionIndices();

            tblDownloadFiles_.remove(index);

            updateBtns();

            updateLaunchConfigurationDialog();
         }
      });

      btnDownload_ = new Button(btns, SWT.PUSH);
      btnDownload_.setText(CDevUIPlugin.getDefault().getMessage("DownloadFilesTab_Download_Now_10")); //$NON-NLS-1$
      GridData downloaddata = new GridData();
      downloaddata.horizontalAlignment = GridData.FILL;
      btnDownload_.setLayoutData(downloaddata);
      btnDownload_.setEnabled(true);
      btnDownload_.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            // The download reads from m_currLaunchConfiguration, not from the table, so unapplied
            // table edits are not part of it.
            updateLaunchConfigurationDialog();
            downloadFiles((Button) event.widget);
         }
      });

      btnRestoreDefault_ = new Button(btns, SWT.PUSH);
      btnRestoreDefault_.setText("Restore Default");
      GridData restoredata = new GridData();
      restoredata.horizontalAlignment = GridData.FILL;
      btnRestoreDefault_.setLayoutData(restoredata);
      btnRestoreDefault_.setEnabled(true);
      btnRestoreDefault_.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            // Replaces every row with one marker row. It matches setDefaults except that the
            // destination is the working directory read in initializeFrom rather than ".".
            tblDownloadFiles_.removeAll();

            TableItem defItem = new TableItem(tblDownloadFiles_, SWT.NONE);
            // Set data to the default target program identifier.
            defItem.setData("[Target Program]");
            defItem.setText(0, getProgramLabel());
            defItem.setText(1, workingDir_);

            updateLaunchConfigurationDialog();
         }
      });

   }


   // Gets the files to download by indexing into the available items table
   private List<String> getFilesToDownload()
   {

      // Flattens each row into source then destination, so the list is always twice the row count,
      // e.g. ["[Target Program]", ".", "x.cfg", "/opt"].
      ArrayList<String> files_to_download = new ArrayList<String>();

      TableItem[] avail_items = tblDownloadFiles_.getItems();

      for (int i = 0; i < avail_items.length; i++)
      {
         files_to_download.add((String) avail_items[i].getData());

         files_to_download.add(avail_items[i].getText(1));
      }

      return files_to_download;
   }


   /**
    * With no libraries and targetProgram "Debug/app" this gives "[Target Program] (Debug/app)".
    * With two libraries it gives "[Target Program and Libraries] (3 files)", counting the program
    * itself.
    */
   private String getProgramLabel()
   {
      if (defaultLibs.isEmpty())
      {
         return "[Target Program] (" + targetProgram + ")"; //$NON-NLS-1$ //$NON-NLS-2$, //$NON-NLS-3$
      }
      else
      {
         return "[Target Program and Libraries] (" + (defaultLibs.size() + 1) + " files)"; //$NON-NLS-1$ //$NON-NLS-2$, //$NON-NLS-3$
      }
   }


   // Fills the table from the file list stored in the launch configuration
   private void setFilesToDownload(ILaunchConfiguration conf) throws CoreException
   {

      // Clearing first keeps a repeated initializeFrom from duplicating rows.
      tblDownloadFiles_.removeAll();

      // A missing attribute gives an empty list and an empty table.
      List<String> file_list = conf.getAttribute("com.obdeto.ide.FILE_LIST", new ArrayList()); //$NON-NLS-1$

      TableItem list_item = null;

      if (file_list.size() > 0)
      {

         Iterator<String> entries = file_list.iterator();

         // The file_list contents are pairs of source and destination directory
         // for the files that are to be transferred.
         while (entries.hasNext())
         {
            String src = entries.next();

            // Entries are read in pairs; a list of odd length makes this next() throw, and
            // initializeFrom catches and logs the exception.
            String dest = entries.next();

            String label;
            // If the src string is the targetProgram identifier then
            // set the label given the targetProgram name.
            if (src.startsWith("[Target Program]"))
            {
               label = getProgramLabel();
            }
            else
            {
               label = src;
            }

            // Add the label
            list_item = new TableItem(tblDownloadFiles_, SWT.NONE);

            list_item.setText(0, label);
            list_item.setText(1, dest);
            list_item.setData(src);
         }
      }
   }


   /**
    * Sets the label for four cases: no target chosen, unknown target, target without a download
    * type, or the download type in use.
    */
   private void setTransferMethod(ILaunchConfiguration conf) throws CoreException
   {
      String targetName = conf.getAttribute(LaunchConstants.ATTR_TARGET_ID, ""); //$NON-NLS-1$

      if (targetName == null || targetName.trim().length() == 0)
      {
         lblDownloadMethod_.setText("Target is not selected"); //$NON-NLS-1$
      }
      else
      {
         // Looks the ID up in the shared targets model; null means no target with that ID is
         // defined.
         Target target = TargetsModel.getModel().getTarget(targetName);

         if (target == null)
         {
            lblDownloadMethod_.setText("Target " + targetName + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
         }
         else
         {
            String downloadType = target.getDownloadType();

            if (downloadType == null || downloadType.trim().length() == 0)
            {
               lblDownloadMethod_.setText("Target " + targetName + " is not configured for download"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
               lblDownloadMethod_.setText("Will download using " + target.getDownloadType()); //$NON-NLS-1$
            }
         }
      }
   }


   @Override
   public Image getImage()
   {
      return CDevUIPlugin.getDefault().getImage("icons/launch-extrafiles.gif"); //$NON-NLS-1$
   }


   @Override
   public String getName()
   {
      return CDevUIPlugin.getDefault().getMessage("LaunchConstants_Download_Files_26"); //$NON-NLS-1$
   }


   // Reads stored values from the launch configuration
   @Override
   public void initializeFrom(ILaunchConfiguration conf)
   {
      // Stored first so Download Now has a configuration even if a later step throws.
      m_currLaunchConfiguration = conf;

      try
      {
         // Libraries come from the build configuration of the launch's best resource; a missing
         // resource or configuration yields an empty list.
         IResource bestResource = CLaunchUtil.getBestResource(conf);
         if (bestResource == null)
         {
            defaultLibs = Collections.EMPTY_LIST;
         }
         else
         {
            IConfiguration config = CDevPlugin.getConfiguration(bestResource);
            if (config == null)
            {
               defaultLibs = Collections.EMPTY_LIST;
            }
            else
            {
               defaultLibs = CDevPlugin.getLibraryFiles(config);
            }
         }

         // defaultLibs and targetProgram must be set before setFilesToDownload, because marker
         // labels are built from them.
         targetProgram = conf.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$

         setTransferMethod(conf);
         setFilesToDownload(conf);

         // A freshly loaded table has no selection, so Edit and Remove start disabled.
         tblDownloadFiles_.deselectAll();
         updateBtns();

         // Read last, so if an earlier step throws, workingDir_ keeps its previous value.
         workingDir_ = conf.getAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY,
               TARGET_DEFAULT_WORKING_DIR);
      }
      catch (Exception e)
      {
         CDevUIPlugin.getDefault().log(e);
      }
   }


   // Takes values from the controls and writes them to the specified launch configuration
   @Override
   public void performApply(ILaunchConfigurationWorkingCopy conf)
   {
      try
      {
         // Updates the buttons, then stores the rows in the alternating source and destination
         // form that setFilesToDownload reads back.
         updateBtns();
         conf.setAttribute("com.obdeto.ide.FILE_LIST", getFilesToDownload()); //$NON-NLS-1$
      }
      catch (Exception e)
      {
         CDevUIPlugin.getDefault().log(e);
      }

      // Keeps the working copy as current so a later download sees the list just applied.
      m_currLaunchConfiguration = conf;
   }


   // Writes the default file list into the specified launch configuration
   @Override
   public void setDefaults(ILaunchConfigurationWorkingCopy conf)
   {
      // The default list is one pair: the target-program marker with destination ".".
      List<String> defaultFiles = new ArrayList<String>(2);
      defaultFiles.add("[Target Program]");
      defaultFiles.add(".");
      conf.setAttribute("com.obdeto.ide.FILE_LIST", defaultFiles); //$NON-NLS-1$
   }


   private void downloadFiles(Button whichButton)
   {
      try
      {
         // The target ID and download files come from the configuration last initialized or
         // applied; a failure is shown as the tab's error message.
         TargetCommProgressDialog dialog = new TargetCommProgressDialog(getShell(),
               m_currLaunchConfiguration.getAttribute(LaunchConstants.ATTR_TARGET_ID, ""),//$NON-NLS-1$
               CLaunchUtil.getDownloadFiles(m_currLaunchConfiguration));

         dialog.open();
      }
      catch (Exception e)
      {
         setErrorMessage(e.getMessage());
      }
   }


   private void updateBtns()
   {
      // Edit and Remove need exactly one selected row; Download needs at least one row in the
      // table.
      boolean enabled = tblDownloadFiles_.getSelectionCount() == 1;
      btnEdit_.setEnabled(enabled);
      btnRemove_.setEnabled(enabled);
      enabled = tblDownloadFiles_.getItemCount() > 0;
      btnDownload_.setEnabled(enabled);
   }


   /**
    * Exposes the table, the same table that AddFileDialog receives.
    */
   public Table getTblDownloadFiles_()
   {
      return tblDownloadFiles_;
   }

}
