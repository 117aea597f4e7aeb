/*
 * Shows the whole filesystem as a tree rooted at File.listRoots, with a file name field and a
 * combo of suffix filters, and returns the absolute path of a chosen file. Each constructor calls
 * create() so the widgets exist before show() fills the combo, builds the shared filter field that
 * the content provider reads, expands the tree to a starting file and opens the dialog. The combo
 * listener swaps that filter and refreshes the tree. close() reads the tree selection before the
 * widgets go away, and show() returns it only on OK.
 */
package com.obdeto.core.ui.dialogs;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Allows user to select a file. 
 */
public class FileChooserDialog extends Dialog
{
	//The tree showing the file system.
	private TreeViewer fileSystemViewer;
	
	//The filename to be saved or loaded
	private Text fileNameTextField;
	
	//All the possible file filters
	private Combo filterCombo;

	//The selected file (if OK is pressed).
	private String selectedPath;

	/**
	 * Set only inside getPreviouslyBrowsedFolder, so show() saves the chosen path only when it had
	 * to fall back to the stored value, that is when initPath was null or did not exist.
	 */
	private Preferences preferences;
	
	//The name of the preference key used to store the previously browsed file.
	private final String PREVIOUSLY_BROWSED_FILE = "PREVIOUSLY_BROWSED_FILE";
	
	//The filter to set on the trees
	private FileFilterImpl filter;
	
	//All filters offered in the combo box
	private String[] filters;
	
	//Default filter
	private String activeFilter;
	
	//The default location to open this dialog to (a file or folder)
	private String initPath;
	
	//The floppy drive root, whose contents are not listed
	private final String FLOPPY_DRIVE = "A:\\";
	
	/**
	 * Adds nothing, so siblings are ordered by ViewerSorter's default comparison of their label
	 * text.
	 */
	private class Sorter extends ViewerSorter
	{
	}
	
	private class FilterSelectionListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent event)
		{
			// The content provider reads this field on every listing, so replacing it and
			// refreshing with label updates re-lists every loaded folder under the new suffix.
			filter = new FileFilterImpl(filterCombo.getText());
			fileSystemViewer.refresh(true);
		}
	}
	
	/**
	 * Implementation of FileFilter that filters any non-directories that don't have the specified file suffix.
	 * Used to filter the tree based on the combo box item selected.
	 */
	private class FileFilterImpl implements FileFilter
	{
		private String fileFilter = null;
		
		public FileFilterImpl(String filter)
		{
			// Only patterns beginning with "*" give a suffix: "*.zip" becomes ".zip", while "All
			// files (*.*)" leaves the suffix null and accepts everything.
			if(filter.startsWith("*"))
			{
				fileFilter = filter.substring(1);
			}
		}
		
		public boolean accept(File file)
		{
			if(fileFilter == null)
			{
				return true;
			}
			// Folders always pass, so they can still be expanded whatever the filter.
			if(file.isDirectory())
			{
				return true;
			}
			if(file.getName().endsWith(fileFilter))
			{
				return true;
			}
			return false;
		}
	}
	
	/**SelectionChangedListener that listens for user selections and puts
	 * the name of a selected file into the file name field
	 */
	private class TreeSelectionListener implements ISelectionChangedListener
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			try
			{
				IStructuredSelection selection = (IStructuredSelection) fileSystemViewer.getSelection();
				// An empty selection gives null and the resulting exception is swallowed;
				// selecting a folder leaves the name field unchanged.
				File file = (File) selection.getFirstElement();
				if(!file.isDirectory())
				{
					fileNameTextField.setText(file.getName());
				}
			}
			catch(Exception e)
			{
				//Nothing
			}
		}
	}
	
	private class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider
	{

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer fileSystemViewer, Object oldInput, Object newInput)
		{
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose()
		{
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object element)
		{
			return getChildren(element);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement)
		{
			// The viewer input is this marker string, so the top level of the tree is the
			// filesystem roots.
			if(parentElement.toString().equals("*START*"))
			{
				return File.listRoots();
			}

			// Only a root has no parent; the A:\ root is given no children, so its contents are
			// never read.
			if(getParent(parentElement) == null && parentElement.toString().equals(FLOPPY_DRIVE))
			{
				return new Object[0];
			}

			// listFiles yields null for plain files and for folders that can't be read, and both
			// become leaves.
			File[] children  = ((File)parentElement).listFiles(filter);
			if(children != null)
			{
				return children;
			}
			
			return new Object[0];
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element)
		{
			if(element instanceof File)
			{
				return ((File)element).getParentFile();
			}
			else
			{
				return null;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element)
		{
			// Lists the full filtered folder contents to decide whether an expand arrow is shown,
			// so a folder whose files are all filtered out shows as empty.
			if(getChildren(element).length > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private class ViewLabelProvider extends LabelProvider
	{
		public Image getImage(Object element)
		{
			File file = (File)element;
			
			if(file.getParent() == null)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(
		                ISharedImages.IMG_OBJ_ELEMENT);
			}
			else if(file.isDirectory())
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FOLDER);
			}
			else
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FILE);
			}
		}
		
		public String getText(Object element)
        {
			String s = ((File)element).getName();
			// Roots such as "C:\" or "/" have an empty name, so their path is the label;
			// revealAndSelect relies on these labels when matching the first path segment.
			if(s.trim().length() == 0)
			{
				s = ((File)element).getPath();
			}
            return s;
        }
	}

	public FileChooserDialog(Shell parentShell)
	{
		super(parentShell);
		// Builds the shell and contents now, so show() and setText can use the widgets before
		// open().
		create();
		setFilters(new String[]{"All files (*.*)"});
	}

	public FileChooserDialog(Shell parentShell, String path)
	{
		super(parentShell);
		initPath = path;
		create();
		filters = new String[]{"All files (*.*)"};
		// Offers two suffix filters plus all files, with "*.zip" preselected.
		setFilters(new String[]{"*.zip", "*.txt", "All files (*.*)"});
		setActiveFilter("*.zip");
	}

	/**
	 * Gets the previously browsed folder from the Preferences. 
	 */
	private String getPreviouslyBrowsedFolder()
	{
		// Stored under a node of the user preference tree; the user's home folder is the fallback
		// when nothing was saved.
		preferences = Preferences.userRoot().node("LVS");
		return preferences.get(PREVIOUSLY_BROWSED_FILE, System.getProperty("user.home"));
	}

	/**
	 * Here the backend for the dialog contents is defined.
	 */
	protected Control createContents(Composite parent)
	{
		super.createContents(parent);

		Composite composite = (Composite)getDialogArea();
		// Five equal columns: the tree spans all five, each label takes one, and the name field
		// and combo take the other four.
		GridLayout layout = new GridLayout(5, true);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		composite.setLayout(layout);
		
		fileSystemViewer = new TreeViewer(composite, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 5;
		fileSystemViewer.getTree().setLayoutData(gridData);
		
		fileSystemViewer.setContentProvider(new ViewContentProvider());
		fileSystemViewer.setLabelProvider(new ViewLabelProvider());
		fileSystemViewer.addSelectionChangedListener(new TreeSelectionListener());
		fileSystemViewer.setSorter(new Sorter());
		fileSystemViewer.setInput("*START*");
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("File name: ");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		label.setLayoutData(gridData);
		
		fileNameTextField = new Text(composite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		gridData.verticalSpan = 2;
		fileNameTextField.setLayoutData(gridData);
		
		label = new Label(composite, SWT.NONE);
		label.setText("File of type: ");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.verticalSpan = 2;
		label.setLayoutData(gridData);
		
		filterCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		gridData.verticalSpan = 2;
		filterCombo.setLayoutData(gridData);
		filterCombo.addSelectionListener(new FilterSelectionListener());
		
		getShell().setText("Select a file");
		getShell().setBounds(200, 100, 500, 400);
		return composite;
	}

	public String show()
	{
		filterCombo.setItems(filters);
		// activeFilter must be set by now, since FileFilterImpl calls startsWith on it, and the
		// filter is built before revealAndSelect first lists the tree under it.
		filterCombo.setText(activeFilter);
		filter = new FileFilterImpl(activeFilter);
		
		File file = initPath == null ? null : new File(initPath);
		// A missing or nonexistent initPath falls back to the saved path, which also loads the
		// preferences used below.
		if(file == null || !file.exists())
		{
			file = new File(getPreviouslyBrowsedFolder());
		}
		revealAndSelect(file);
		if(open() == OK)
		{
			// Only a chosen file is stored; a folder or empty selection leaves the saved path
			// unchanged.
			if(preferences != null)
			{
				if(selectedPath != null)
				{
					preferences.put(PREVIOUSLY_BROWSED_FILE, selectedPath);
				}
			}
			
			return selectedPath;
		}
		return null;
	}

	public boolean close()
	{
		// close runs for OK and Cancel alike, so the selection is captured here, before
		// super.close() disposes the tree; show() uses it only after OK.
		selectedPath = getSelectedFile();
		return super.close();
	}

	private String getSelectedFile()
	{
		try
		{
			// With nothing selected the index throws, which the catch turns into null.
			TreeItem item = fileSystemViewer.getTree().getSelection()[0];
			File file = (File)item.getData();
			if(file.isDirectory())
			{
				return null;
			}
			return file.getAbsolutePath();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private void revealAndSelect(File file)
	{
		fileSystemViewer.refresh();
		// Reveal expands the viewer down to the file, creating the tree items that the walk below
		// descends through.
		fileSystemViewer.reveal(file);

		TreeItem[] topItems = fileSystemViewer.getTree().getItems();

		// Splits the absolute path at the separator: "C:\Users\me\a.zip" gives "C:", "Users", "me"
		// and "a.zip", matched level by level against item labels.
		StringTokenizer tokenizer = new StringTokenizer(file.getAbsolutePath(), File.separator);
		StringBuffer buffer = new StringBuffer();

		fileSystemViewer.getTree().deselectAll();

		// The first segment is a drive root whose label ends with the separator; for
		// "/home/me/a.txt" the root "/" is selected separately and init is cleared, so "home",
		// "me" and "a.txt" match as they are.
		boolean init = true;
		tokenizer = new StringTokenizer(file.getAbsolutePath(), File.separator);
		boolean moveDown = true;
		// A unix root "/" has no segment of its own, so it is selected before the first segment
		if(file.getAbsolutePath().startsWith(File.separator) && select(File.separator, topItems))
		{
			topItems = fileSystemViewer.getTree().getSelection()[0].getItems();
			init = false;
		}
		while(tokenizer.hasMoreElements())
		{
			String segment = tokenizer.nextToken();
			buffer.append(segment);
			if(init)
			{
				buffer.append(File.separator);
			}

			new File(buffer.toString());

			if(init)
			{
				// "C:" becomes "C:\" to equal the root's label from getText.
				segment = segment + File.separator;
			}

			// Stops at the first segment with no matching item, leaving the deepest match
			// selected; a filtered-out file thus leaves its folder selected.
			moveDown = select(segment, topItems);

			if(!moveDown)
			{
				break;
			}

			topItems = fileSystemViewer.getTree().getSelection()[0].getItems();

			//Only the first segment is a root, whose label ends with the separator
			init = false;
		}
	}
	
	private boolean select(String segment, TreeItem[] items)
	{
		for(int i = 0; i < items.length; i++)
		{
			// The match ignores case, so drive letters and names match however the path was typed;
			// the first match replaces the whole selection.
			if(items[i].getText().equalsIgnoreCase(segment))
			{
				fileSystemViewer.getTree().setSelection(new TreeItem[]{items[i]});
				return true;
			}
		}
		
		return false;
	}

	public void setFilters(String[] filters)
	{
		this.filters = filters;
		// With more than one filter, activeFilter is left unchanged and setActiveFilter must
		// supply it before show().
		if(filters.length == 1)
		{
			activeFilter = filters[0];
		}
	}
	
	public void setActiveFilter(String activeFilter)
	{
		this.activeFilter = activeFilter;
	}
	
	/**
	 * Runs the dialog when launched from command line.
	 * 
	 * @param args command line args
	 */
	public static void main(String args[])
	{
		FileChooserDialog dialog = new FileChooserDialog(new Shell());
		dialog.setFilters(new String[]{"*.txt", "*.zip", "All Files (*.*)"});
		dialog.setActiveFilter("*.txt");
		System.out.println(dialog.show());
	}
	
	public void setText(String text)
	{
		// Works any time after construction, because the constructors already called create().
		getShell().setText(text);
	}
}
