/*
 * Shows workspace resources in the AFileTreeDialog tree, using each container's members as its
 * children and the workbench label provider for names and icons. Anything that is not an IFile
 * counts as a folder.
 */
package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceDialog extends AFileTreeDialog
{
	public ResourceDialog( Shell parent, boolean showRoot, int type )
	{
		super( parent, new WorkbenchLabelProvider(), showRoot, type );
	}

	protected Object[] getChildren( Object parent )
	{
		if ( parent instanceof IContainer )
		{
			try
			{
				// members() throws a CoreException for a resource that is missing or in a closed
				// project; the exception is logged and the container shows no children.
				return ( (IContainer) parent ).members( );
			}
			catch ( CoreException ex )
			{
				CoreUIPlugin.getDefault( ).log( ex );
				return new Object[0];
			}
		}

		return new Object[0];
	}

	protected Object getParent( Object element )
	{
		return ( (IResource) element ).getParent( );
	}

	protected boolean isFile( Object element )
	{
		return ( element instanceof IFile );
	}

	protected boolean isFolder( Object element )
	{
		return !( element instanceof IFile );
	}
}
