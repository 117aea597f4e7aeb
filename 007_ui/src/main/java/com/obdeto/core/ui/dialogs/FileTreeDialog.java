/*
 * Shows java.io.File objects in the AFileTreeDialog tree by giving it each element's children,
 * parent and file or folder test, plus a label provider that picks a workbench folder or file
 * icon. The private constructor passes the label provider to super first and only then gives it a
 * back reference to the dialog, which getText needs to ask whether an element is a root. Any file
 * whose name is empty, such as a file-system root, is labelled with its absolute path instead.
 */
package com.obdeto.core.ui.dialogs;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FileTreeDialog extends AFileTreeDialog
{
	public FileTreeDialog( final Shell shell, boolean showRoot, int type )
	{
		this( shell, new FileLabelProvider(), showRoot, type );
	}

	/**
	 * The label provider has to exist before super() runs, so it is created in the public
	 * constructor; its dialog field stays null until setDialog, and getText would fail if called
	 * before that.
	 */
	private FileTreeDialog( final Shell shell, FileLabelProvider labelProvider,
			boolean showRoot, int type )
	{
		super( shell, labelProvider, showRoot, type );
		labelProvider.setDialog( this );
	}

	protected Object[] getChildren( Object element )
	{
		if ( element instanceof File )
		{
			// listFiles returns null when the element is not a directory or cannot be read; that
			// case becomes an empty array so callers always get an array.
			Object[] ret = ( (File) element ).listFiles( );
			if ( ret == null )
				return new Object[0];
			return ret;
		}

		// Only File elements are expected; with assertions disabled, any other element simply has
		// no children.
		assert false;
		return new Object[0];
	}

	protected Object getParent( Object elem )
	{
		return ( (File) elem ).getParentFile( );
	}

	protected boolean isFile( Object elem )
	{
		return ( (File) elem ).isFile( );
	}

	protected boolean isFolder( Object elem )
	{
		return ( (File) elem ).isDirectory( );
	}

	/**
	 * Returns the label shown for a root element; by default the file name,
	 * or the absolute path if the name is empty.
	 * @param root the root file
	 * @return the label for the root
	 */
	protected String getRootLabel( File root )
	{
		return getDefaultLabel( root );
	}
	
	/**
	 * For "/home/user/docs" this gives "docs"; for a root such as "/" or "C:\" getName() is empty,
	 * so the absolute path is shown instead.
	 */
	protected static String getDefaultLabel( File file )
	{
		String name = file.getName( );
		if ( name == null || name.equals("") )
			name = file.getAbsolutePath();
		return name;
	}

	private static class FileLabelProvider extends LabelProvider
	{
		private FileTreeDialog dialog;

		public void setDialog(FileTreeDialog dialog)
		{
			this.dialog = dialog;
		}

		public Image getImage( Object elem )
		{
			String imageId;
			if ( ( (File) elem ).isDirectory( ) )
				imageId = ISharedImages.IMG_OBJ_FOLDER;
			else
				imageId = ISharedImages.IMG_OBJ_FILE;
			return PlatformUI.getWorkbench( )
					.getSharedImages( )
					.getImage( imageId );
		}

		public String getText( Object elem )
		{
			File file = (File) elem;
			// Root elements go through getRootLabel, which subclasses can override; all others get
			// the default name.
			if (dialog.isRoot(file))
				return dialog.getRootLabel(file);
			return getDefaultLabel( file );
		}

	}
}
