package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.core.ui.dialogs.FileBrowseButtonHelper;
import com.obdeto.core.ui.dialogs.ResourceBrowseButtonHelper;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a source file and a target destination; after OK, getFile and getDestinationDir return
 * the trimmed values, and after Cancel both return null.
 */
public class AddFileDialog extends Dialog 
{
	private Text txtSourceFile_;
	private Text txtDestDir_;
	
	private String dialogTitle_;
	private String sourceFile_;
	private String destDir_;
	private boolean sourceFileIsEditable_;
	private boolean destDirIsEditable_;	
	private Table internalTbl;
	
	public AddFileDialog(Shell shell, String title, String srcFile, 
					boolean srcFileIsEditable, String destDir, 
					boolean destDirIsEditable, Table table) 
	{
		super(shell);
		dialogTitle_ = title;
		sourceFile_ = srcFile;
		sourceFileIsEditable_ = srcFileIsEditable;
		destDir_ = destDir;
		destDirIsEditable_ = destDirIsEditable;
		internalTbl = table;
	}

	protected Control createContents(Composite parent) 
	{
		super.createContents(parent);
		// The dialog area has four columns: source label, source text and two browse buttons, then
		// the destination label and a text spanning the other three.
		Composite composite = (Composite)super.getDialogArea();
		
		//Set layout for the dialog area
		GridLayout gt = new GridLayout();
		gt.numColumns = 4;
		composite.setLayout(gt);	
		{
			//Label for the source file				
			Label fileLabel = new Label(composite, SWT.NONE);
			fileLabel.setText(CDevUIPlugin.getDefault().getMessage("AddFileDisplay_File_1"));			
			
			//Text for the source file
			txtSourceFile_ = new Text(composite, SWT.BORDER | SWT.SINGLE);					
			//Setup the grid data for the Text for the source file
			GridData FileDirdata = new GridData();
			FileDirdata.horizontalAlignment = GridData.FILL;
			//This is the length in chars
			FileDirdata.widthHint = super.convertWidthInCharsToPixels(70);
			FileDirdata.grabExcessHorizontalSpace = true;
			txtSourceFile_.setLayoutData(FileDirdata);
			//Set the text that is in the edit box
			txtSourceFile_.setEditable(false);
			txtSourceFile_.setText(sourceFile_);
			
			//Button to browse the workspace for the source file
			ResourceBrowseButtonHelper resourceBrowse = new ResourceBrowseButtonHelper(composite,SWT.PUSH)
			{
				/* (non-Javadoc)
				 * @see com.obdeto.core.ui.dialogs.ResourceBrowseButtonHelper#readFromText()
				 */
				protected IPath readFromText()
				{
					IPath p = super.readFromText();
					// Workspace paths are stored with a leading "[Workspace]" segment, e.g.
					// "[Workspace]/p/a.out" reads back as "p/a.out".
					if(p == null || p.isEmpty())
						return p;
					else
					{
						String root = p.segment(0);
						if("[Workspace]".equals(root))
							return p.removeFirstSegments(1);
						else
							return null;
					}
				}
				
				/* (non-Javadoc)
				 * @see com.obdeto.core.ui.dialogs.ResourceBrowseButtonHelper#saveToText(org.eclipse.core.runtime.IPath)
				 */
				protected void saveToText(IPath path)
				{
					// The "[Workspace]" marker is what lets readFromText tell workspace files from
					// filesystem paths.
					super.saveToText(new Path("[Workspace]").append(path));
				}
			};
			resourceBrowse.getButton().setText("Workspace...");
			// Both browse buttons follow the same editable flag, so a fixed source file cannot be
			// changed.
			resourceBrowse.getButton().setEnabled(sourceFileIsEditable_);
			resourceBrowse.setAssociatedText(txtSourceFile_);
			resourceBrowse.setType(IResource.FILE);
			resourceBrowse.setDialogText("Select a file");
			resourceBrowse.setMessage("Select a workspace file to download to target.");
			resourceBrowse.setRoot(CDevUIPlugin.getWorkspace().getRoot());
			
			//Button to browse the filesystem for the source file
			FileBrowseButtonHelper fileBrowse = new FileBrowseButtonHelper(composite,SWT.PUSH);	
			fileBrowse.getButton().setText("Filesystem...");
			fileBrowse.getButton().setEnabled(sourceFileIsEditable_);
			fileBrowse.setAssociatedText(txtSourceFile_);
			fileBrowse.setDialogText("Select a file to download");
			
			//Label for the Destination				
			Label destDirLabel = new Label(composite, SWT.NONE);			
			destDirLabel.setText(CDevUIPlugin.getDefault().getMessage("AddFileDisplay_Destination_4"));
						
			//Text for the Destination
			txtDestDir_ = new Text(composite, SWT.BORDER | SWT.SINGLE);					
			//Setup the grid data for the Text for the Destination
			GridData destdirtxtdata = new GridData();
			destdirtxtdata.horizontalAlignment = GridData.FILL;
			destdirtxtdata.grabExcessHorizontalSpace = true;
			//Take up 3 on quantity
			destdirtxtdata.horizontalSpan = 3;
			txtDestDir_.setLayoutData(destdirtxtdata);
			//Set the text that is in the edit box
			txtDestDir_.setText(destDir_);
			txtDestDir_.setEnabled(destDirIsEditable_);
		}
		//Set the title of the dialog
		getShell().setText(dialogTitle_);
		return composite;
	}
	
	protected void okPressed() 
	{		
		//Create the strings to hold the value
		String dest = txtDestDir_.getText().trim();		
		String file = txtSourceFile_.getText().trim();
		
		//Make sure there isn't empty fields
		if(dest.length()!=0 && file.length()!=0)
		{
			//Need to check for existance of the file in the list
			if (checkExistence(file, dest))
			{
				// A duplicate source file keeps the dialog open after the error is shown.
				return;
			}
			
			//Return the string we had picked out
			sourceFile_ = file;
			destDir_ = dest;
			//Follow through with it
			super.okPressed();
		}
	}
	
	protected void cancelPressed()
	{		
		destDir_ = null;
		sourceFile_ = null;
		super.cancelPressed();
	}
	
	public String getFile()
	{
		return sourceFile_;
	}
	
	public String getDestinationDir()
	{
		return destDir_;
	}
	
	private boolean checkExistence(String file, String dest)
	{
		//Go through the file items
		if (internalTbl != null)
		{
			// Only column 0 (the file) is compared; the destination does not take part.
			for (int i = 0; i < internalTbl.getItemCount(); i++)
			{
				// The selected row is skipped, so editing an entry does not clash with its own
				// row.
				if (internalTbl.getSelectionIndex() != i)
				{
					TableItem item = internalTbl.getItem(i);
					if (file.equals(item.getText(0)))
					{
						return displayError();
					}
				}
			}
			return false;
		}
		return false;
	}

	private boolean displayError()
	{
		String errorMsg = "This file has already been selected for download.";
		MessageDialog.openError(getShell(), "Selection Error", errorMsg);
		return true;
	}	
}
