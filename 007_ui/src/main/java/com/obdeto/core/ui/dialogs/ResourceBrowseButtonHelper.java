package com.obdeto.core.ui.dialogs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A simple "Browse..." button for putting up a dialog for selecting workspace
 * resources. Provides the following special features:
 * <ol>
 * <li>The text entry field value is in relative workspace path format.</li>
 * <li>The resource selection dialog is configured with a pre-selection
 *     derived from the text entry field details, trimming last segments
 *     as necessary to try to get it to match.  If no match can be found,
 *     a "blank" pre-selection is used.  This allows the text 
 *     entry field to enter values for not-yet-existing resources and 
 *     still have navigate-able pre-selections.</li>
 * </ol>
 *
 */
public class ResourceBrowseButtonHelper extends ABrowseButtonHelper
{
	public ResourceBrowseButtonHelper(final Composite mainComp, int style)
	{
		super(mainComp, style);
	}

	public ResourceBrowseButtonHelper(Button button)
	{
		super(button);
	}
	
	/**
	 * Opens the resource dialog and stores the chosen resource's path,
	 * relative to the root, in the text field.
	 */
	protected void browsePressed( )
	{
		// root, showRoot, type and message must be set before the button is pressed. root becomes
		// the tree input.
		ResourceDialog dlg = new ResourceDialog(getButton().getShell( ), showRoot, type);
		dlg.setAllowMultiple( false );
		dlg.setTitle( getDialogText( ) );
		dlg.setMessage( message );
		dlg.setInput( root );
		dlg.setInitialSelection( getInitialSelection( ) );
		
		int status = dlg.open( );
		if ( status == Dialog.OK)
		{
			IResource selection = (IResource)dlg.getFirstResult();
			IPath selectionPath = selection.getFullPath( );
			IPath rootPath = root.getFullPath( );
			
			// The selection lies under root, so dropping root's segments gives a relative path.
			// For example, root /proj and selection /proj/src/a.c give src/a.c.
			assert ( rootPath.isPrefixOf( selectionPath ) );
			IPath relativePath = selectionPath.removeFirstSegments( rootPath.segmentCount( ) );
			
			saveToText(relativePath);
		}
	}
	
	
	/**
	 * Read value from text field.
	 */
	protected IPath readFromText()
	{
		// Blank text means no pre-selection.
		String text = getAssociatedText().getText().trim(); 
		if (text.equals(""))
			return null;
		return new Path(text);
	}


	protected void saveToText( IPath relativePath )

	{
		getAssociatedText().setText(relativePath.toString());
	}

	/**
	 * Construct an initial selection for the resource dialog based on the user
	 * text.
	 * @return an initial selection for the resource dialog based on the user
	 * text.
	 */
	private IResource getInitialSelection( )
	{
		IPath path = readFromText();
		if (path == null)
			return null;
		
		IResource ret;
		// Trims trailing segments until something exists under root. For example, "src/new/a.c"
		// tries "src/new" and then "src", so text naming a resource that does not exist yet still
		// lands near it.
		while (true)
		{
			ret = root.findMember( path );
			if ( ret != null )
				return ret;
			
			path = path.removeLastSegments( 1 );
			// An absolute path trimmed to "/" selects root, but only when root is shown.
			if ( path.isRoot( ) )
			{
				if (showRoot)
					return root;
				return null;
			}
			// A relative path trimmed to zero segments is empty rather than root. This ends the
			// loop.
			if (path.isEmpty( ))
				return null;
		}
	}




	private String message;



	private boolean showRoot;



	private IContainer root;
	
	private int type;
	
	public String getMessage( )
	{
		return message;
	}

	public IContainer getRoot( )
	{
		return root;
	}
	
	public boolean getShowRoot()
	{
		return showRoot;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public void setRoot( IContainer root )
	{
		this.root = root;
	}
	
	public void setShowRoot(boolean showRoot)
	{
		this.showRoot = showRoot;
	}

	public int getType( )
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

}
