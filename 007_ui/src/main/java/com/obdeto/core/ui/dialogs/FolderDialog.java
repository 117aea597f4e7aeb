/*
 * Lets the user pick a directory from a tree of the file-system roots and their subfolders, and
 * can create a new folder under the selected one. Each constructor calls create() to build the
 * widgets at once, then revealAndSelect expands the tree to a starting folder by matching path
 * segments against item labels. show() opens the dialog; close() captures the selection, and on OK
 * show() stores it in user preferences and returns it. The tree's input is a marker string that
 * ViewContentProvider maps to File.listRoots, and only directories appear below it.
 */
package com.obdeto.core.ui.dialogs;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FolderDialog extends Dialog
{
	private TreeViewer fileSystemViewer;
	private Button newFolderButton;
	private Text folderNameTextField;
	private String path; 
	/**
	 * The folder is kept in the user preferences tree under a fixed node, so the last choice is
	 * shared by every instance and survives restarts.
	 */
	private Preferences preferences = Preferences.userRoot().node("LVS");
	private final String PREVIOUSLY_BROWSED_FOLDER = "PREVIOUSLY_BROWSED_FOLDER";


	public FolderDialog(Shell parentShell)
	{
		super( parentShell );
		// create() must run before revealAndSelect and setText, because both use widgets that only
		// exist after createContents.
		create();
		File file = new File(getPreviouslyBrowsedFolder());
		revealAndSelect(file);
		folderNameTextField.setText(file.getName());
	}

	public FolderDialog(Shell parentShell,String path)
	{
		super( parentShell );
		create();
		File file = new File(path);
		// A path that does not exist falls back to the remembered folder or, failing that, the
		// home directory.
		if(!file.exists())
		{
			file = new File(getPreviouslyBrowsedFolder());
		}
		revealAndSelect(file);
		folderNameTextField.setText(file.getName());
	}
	
	
	private String getPreviouslyBrowsedFolder(){
		// The folder that show() stored last, or the home directory.
		return preferences.get(PREVIOUSLY_BROWSED_FOLDER, System.getProperty("user.home"));
	}

	protected Control createContents(Composite parent)
	{
		// super.createContents builds the dialog area and button bar; the tree, label and text
		// field are added to that area afterwards, and the extra button to the existing bar.
		super.createContents( parent );

		Composite composite = (Composite) this.getDialogArea( );
		// Five equal columns: the tree spans all five, the label takes one and the text field the
		// other four.
		GridLayout layout = new GridLayout( 5, true );
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;

		composite.setLayout( layout );

		fileSystemViewer = new TreeViewer( composite,
				SWT.LEFT | SWT.BORDER | SWT.READ_ONLY );

		GridData gridData = new GridData( GridData.FILL_BOTH );
		gridData.horizontalSpan = 5;

		fileSystemViewer.getTree( ).setLayoutData( gridData );
		fileSystemViewer.setContentProvider( new ViewContentProvider( ) );
		fileSystemViewer.setLabelProvider( new ViewLabelProvider( ) );
		fileSystemViewer.addSelectionChangedListener( new TreeSelectionListener( ) );

		fileSystemViewer.setSorter( new Sorter( ) );

		// ViewContentProvider.getChildren recognises this marker by its toString and returns the
		// file-system roots, which become the top level of the tree.
		fileSystemViewer.setInput( "*START*" ); //$NON-NLS-1$

		Label label = new Label( composite, SWT.NONE );
		label.setText( "Folder: " );
		gridData = new GridData( );
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		label.setLayoutData( gridData );

		folderNameTextField = new Text( composite, SWT.BORDER );
		gridData = new GridData( GridData.FILL_HORIZONTAL );
		gridData.horizontalSpan = 4;
		gridData.verticalSpan = 2;
		folderNameTextField.setLayoutData( gridData );

		// Id 3 is the value buttonPressed checks to create a folder; the button starts disabled
		// and TreeSelectionListener enables it on the first selection.
		newFolderButton = createButton( (Composite)getButtonBar() ,
				3,
				"Create New Folder",
				false );
		newFolderButton.setEnabled( false );

		this.getShell( ).setText( "Select a folder" );
		this.getShell( ).setBounds( 200, 100, 500, 400 );

		return composite;
	}

	public String show( )
	{
		int result = open( );
		// path was captured in close(), before the widgets were disposed.
		if ( result == OK )
		{
			// With nothing selected there is no folder to remember, and null is returned
			if ( path!=null )
			{
				preferences.put( PREVIOUSLY_BROWSED_FOLDER, path);
			}
			return path;
		}
		return null;
	}

	public boolean close( )
	{
		// close() runs for every way of leaving the dialog, Cancel included, so path is
		// overwritten then too; show() only uses it when the result is OK.
		path = getSelectedFolder( );
		return super.close( );
	}

	private String getSelectedFolder( )
	{
		try
		{
			// With nothing selected, index 0 throws, and the catch turns that and any other
			// failure into null.
			TreeItem selection = fileSystemViewer.getTree( ).getSelection( )[0];
			return ( (File) selection.getData( ) ).getAbsolutePath( );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	protected void buttonPressed( int buttonID )
	{
		if ( buttonID != 3 )
		{
			super.buttonPressed( buttonID );
		}
		else
		{
			// The new path is the selected folder plus the typed name; mkdirs also creates missing
			// intermediate folders, so typing "a/b" on unix creates both, and it returns false if
			// the folder already exists.
			File file = new File( getSelectedFolder( )
					+ File.separator
					+ folderNameTextField.getText( ) );
			boolean success = file.mkdirs( );
			if ( !success )
			{

				MessageDialog.openError( this.getShell( ),
						"Error",
						"Error creating directory "
								+ folderNameTextField.getText( )
								+ " in "
								+ this.getSelectedFolder( ) );
				return;
			}
			// revealAndSelect refreshes the viewer first, so the new folder shows up and becomes
			// the selection.
			revealAndSelect( file );
		}
	}

	private void revealAndSelect( File file )
	{
		fileSystemViewer.refresh( );
		// reveal expands the ancestors of file, so the TreeItems along its path exist before they
		// are matched by label below.
		fileSystemViewer.reveal( file );
		TreeItem[] topItems = fileSystemViewer.getTree( ).getItems( );
		StringTokenizer tokenizer = new StringTokenizer( file.getAbsolutePath( ),
				File.separator );
		StringBuffer buffer = new StringBuffer( );
		fileSystemViewer.getTree( ).deselectAll( );

		tokenizer = new StringTokenizer( file.getAbsolutePath( ),
				File.separator );
		boolean init = true;
		// A unix root "/" has no segment of its own, so it is selected before the first segment
		if ( file.getAbsolutePath( ).startsWith( File.separator ) && select( File.separator, topItems ) )
		{
			topItems = fileSystemViewer.getTree( ).getSelection( )[0].getItems( );
			init = false;
		}
		// Walks the path one segment at a time, selecting the matching item and descending into
		// its children. For "C:\Users\me" the tokens are "C:", "Users" and "me", and the first is
		// matched as "C:\" because root labels are full paths. For "/home/me" the "/" root is
		// selected above and init is false, so "home" is matched without a separator.
		while ( tokenizer.hasMoreElements( ) )
		{
			String segment = tokenizer.nextToken( );
			buffer.append( segment );
			if ( init )
			{
				buffer.append( File.separator );
			}
			new File( buffer.toString( ) );
			if ( init )
			{
				segment += File.separator;
			}
			// The first segment without a match ends the walk, leaving the deepest matched folder
			// selected.
			if ( !select( segment, topItems ) )
			{
				break;
			}
			TreeItem selectedItem = fileSystemViewer.getTree( )
					.getSelection( )[0];
			topItems = selectedItem.getItems( );
			init = false;
		}
	}

	private boolean select( String segment, TreeItem[] items )
	{
		for ( int i = 0; i < items.length; i++ )
		{
			// The comparison ignores case, so "c:\" matches the label "C:\"; the first matching
			// item wins.
			if ( items[i].getText( ).equalsIgnoreCase( segment ) )
			{
				fileSystemViewer.getTree( ).setSelection( new TreeItem[]{items[i]} );
				return true;
			}

		}
		return false;
	}

	private class Sorter extends ViewerSorter
	{

	}

	private class TreeSelectionListener implements ISelectionChangedListener
	{

		/**
		 * Any selection change enables folder creation and copies the selected label into the text
		 * field; an empty selection throws at index 0 and the empty catch ignores it, leaving the
		 * field unchanged.
		 */
		public void selectionChanged( SelectionChangedEvent event )
		{
			try
			{
				newFolderButton.setEnabled( true );
				folderNameTextField.setText( fileSystemViewer.getTree( )
						.getSelection( )[0].getText( ) );
			}
			catch ( Exception e )
			{
			}
		}

	}

	private class ViewContentProvider implements
			IStructuredContentProvider,
			ITreeContentProvider
	{

		public Object[] getChildren( Object parentElement )
		{
			if ( parentElement.toString( ).equals( "*START*" ) )
			{
				return File.listRoots( );
			}

			// Only directories are listed; a null result from listFiles, for an unreadable folder,
			// becomes an empty array.
			File[] children = ( (File) parentElement ).listFiles( new DirFilter( ) );
			if ( children != null )
			{
				return children;
			}
			else
			{
				return new Object[0];
			}
		}

		public Object getParent( Object element )
		{
			if ( element instanceof File )
			{
				return ( (File) element ).getParentFile( );
			}
			return null;
		}

		/**
		 * Deciding whether to show an expand arrow lists the folder's subdirectories, so every
		 * displayed folder is read once for this.
		 */
		public boolean hasChildren( Object element )
		{
			if ( getChildren( element ).length > 0 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public Object[] getElements( Object element )
		{
			return getChildren( element );
		}

		public void dispose( )
		{
		}

		public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
		{
		}

		private class DirFilter implements FileFilter
		{
			public boolean accept( File dir )
			{
				return dir.isDirectory( );
			}
		}
	}

	private class ViewLabelProvider extends LabelProvider
	{
		public Image getImage( Object element )
		{
			File file = (File) element;
			// A File without a parent is a file-system root and gets the element icon; every other
			// node gets the folder icon.
			if ( file.getParent( ) == null )
			{
				return PlatformUI.getWorkbench( )
						.getSharedImages( )
						.getImage( ISharedImages.IMG_OBJ_ELEMENT );
			}
			return PlatformUI.getWorkbench( )
					.getSharedImages( )
					.getImage( ISharedImages.IMG_OBJ_FOLDER );
		}

		public String getText( Object element )
		{
			String s = ( ( (File) element ).getName( ) );
			// Roots have a blank name, so their path, such as "/" or "C:\", is shown;
			// revealAndSelect matches against these labels.
			if ( s.trim( ).length( ) == 0 )
			{
				s = ( (File) element ).getPath( );
			}
			return s;
		}
	}
}
