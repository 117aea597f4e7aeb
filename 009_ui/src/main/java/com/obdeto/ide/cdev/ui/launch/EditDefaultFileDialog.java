/*
 * Shows the target program and its default libraries as one read-only list next to an editable
 * destination field, and hands back only the destination. The constructor just stores the values;
 * createDialogArea builds the widgets from them when the dialog opens. okPressed accepts the
 * destination only when it is not blank, and getDestination is meant to be read after the dialog
 * has closed.
 */
package com.obdeto.ide.cdev.ui.launch;

import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the destination of the "[Target Program]" row. The program and its default libraries are
 * shown read-only; after OK getDestination returns the trimmed destination, after Cancel null.
 */
public class EditDefaultFileDialog extends Dialog
{
	/**
	 * Made in createDialogArea and read in okPressed, so it exists only while the dialog is open.
	 */
	private Text txtDestDir_;
	
	private String dialogTitle_;
	private String targetProgram_;
	private List<File> defaultLibs_;
	private String currentDestination_;
	/**
	 * Stays null until OK is accepted with a non-blank destination.
	 */
	private String destination_;
	
	public EditDefaultFileDialog(Shell shell, String title, String targetProgram,
					List<File> defaultLibs, String currentDestination)
	{
		super(shell);
		dialogTitle_ = title;
		targetProgram_ = targetProgram;
		defaultLibs_ = defaultLibs;
		currentDestination_ = currentDestination;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(dialogTitle_);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		
		//The program and its libraries, one per line, read-only
		Label files = new Label(composite, SWT.NONE);
		files.setText(CDevUIPlugin.getDefault().getMessage("AddFileDisplay_File_1"));
		files.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// The program comes first, then each library path on its own line: a program with
		// libraries libx.so and liby.so gives three lines.
		StringBuffer list = new StringBuffer(targetProgram_);
		for (File lib : defaultLibs_)
		{
			list.append('\n').append(lib.getPath());
		}
		Text txtFiles = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData filesData = new GridData(GridData.FILL_BOTH);
		filesData.widthHint = convertWidthInCharsToPixels(70);
		// The height fits every line up to eight: 3 libraries give 4 rows, while 12 libraries give
		// 8 rows and the rest are reached by scrolling.
		filesData.heightHint = convertHeightInCharsToPixels(Math.min(defaultLibs_.size() + 1, 8));
		txtFiles.setLayoutData(filesData);
		txtFiles.setText(list.toString());
		
		//The destination, the only value that can change
		Label destDir = new Label(composite, SWT.NONE);
		destDir.setText(CDevUIPlugin.getDefault().getMessage("AddFileDisplay_Destination_4"));
		txtDestDir_ = new Text(composite, SWT.BORDER | SWT.SINGLE);
		txtDestDir_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDestDir_.setText(currentDestination_);
		return composite;
	}
	
	protected void okPressed()
	{
		// An empty destination keeps the dialog open, as in AddFileDialog.
		String destination = txtDestDir_.getText().trim();
		// Blank or whitespace-only text trims to empty; returning without super.okPressed leaves
		// the dialog open and destination_ unchanged.
		if (destination.length() != 0)
		{
			destination_ = destination;
			super.okPressed();
		}
	}
	
	protected void cancelPressed()
	{
		destination_ = null;
		super.cancelPressed();
	}
	
	public String getDestination()
	{
		return destination_;
	}
}
