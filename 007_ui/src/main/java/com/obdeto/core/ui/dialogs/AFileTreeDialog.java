package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Tree selection dialog whose tree shape comes from the abstract getChildren, getParent, isFile
 * and isFolder hooks.
 */
public abstract class AFileTreeDialog extends ElementTreeSelectionDialog
{
	/**
	 * A base-level content provider.
	 */
	private static class FileContentProvider implements ITreeContentProvider
	{
		private Object input;
		private AFileTreeDialog dialog;

		public void setDialog(AFileTreeDialog dialog)
		{
			this.dialog = dialog;
		}

		public Object[] getChildren(Object parentElement)
		{
			// A Root wrapper, used when showRoot is set, yields the real input as its only child.
			// This makes the input show as a visible top node.
			if (parentElement instanceof Root)
				return new Object[] { ((Root) parentElement).child };
			else
				return dialog.getChildren(parentElement);
		}

		public Object getParent(Object element)
		{
			// The viewer input is the top of the tree and has no parent. Every other element is
			// delegated to the dialog.
			if (element == input)
				return null;
			else
				return dialog.getParent(element);
		}

		public boolean hasChildren(Object element)
		{
			// Builds the full child list just to test emptiness, so subclass getChildren runs for
			// every node the viewer asks about.
			if (getChildren(element).length > 0)
				return true;
			else
				return false;
		}

		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);

		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			input = newInput;

		}

	}

	/**
	 * Hide files from this view.
	 */
	private class FileFilter extends ViewerFilter
	{

		/**
		 * Takes the element and hides it if it is a file.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			return !isFile(element);
		}

	}

	/**
	 * Validate that only files are selected within this dialog.
	 */
	private class NoFoldersValidator implements ISelectionStatusValidator
	{

		public IStatus validate(Object[] selection)
		{
			for (int i = 0; i < selection.length; i++)
			{
				if (isFolder(selection[i]))
					return CoreUIPlugin.getDefault().makeStatus(IStatus.ERROR, "Please select a file");
			}

			return CoreUIPlugin.getDefault().makeStatus(IStatus.OK, "");
		}

	}

	/**
	 * Wraps the real input so that the viewer's input sits one level above it.
	 */
	private static class Root
	{
		public Object child;

		public Root(Object child)
		{
			this.child = child;
		}

	}

	private boolean showRoot;
	private Object input;

	/**
	 * The provider cannot refer to this dialog before super() runs. The public constructor creates
	 * it, and the link is made here afterwards.
	 */
	private AFileTreeDialog(Shell parent, ILabelProvider labelProvider, FileContentProvider contentProvider)
	{
		super(parent, labelProvider, contentProvider);
		contentProvider.setDialog(this);
	}

	/**
	 * @param parent
	 * @param labelProvider
	 * @param showRoot
	 *            whether the input itself is shown as the root of the tree
	 * @param type
	 *            bit 1 shows files in the viewer; bit 2 lets folders be
	 *            selected. Without bit 2, a validator rejects any selected
	 *            folder.
	 */
	public AFileTreeDialog(Shell parent, ILabelProvider labelProvider, boolean showRoot, int type)
	{
		this(parent, labelProvider, new FileContentProvider());
		this.showRoot = showRoot;
		// For example, type 0 hides files and rejects folders, while type 3 shows files and allows
		// folders.
		if ((type & 1) == 0)
			addFilter(new FileFilter());
		if ((type & 2) == 0)
			setValidator(new NoFoldersValidator());
	}

	/**
	 * Compares by identity against the unwrapped input when the Root wrapper is in use.
	 */
	protected boolean isRoot(Object obj)
	{
		if (input instanceof Root)
		{
			if (((Root) input).child == obj)
				return true;
			else
				return false;
		}
		else
		{
			if (input == obj)
				return true;
			else
				return false;
		}
	}

	@Override
	public void setInput(Object input)
	{
		// showRoot is fixed in the constructor, so every call wraps the same way.
		if (showRoot)
		{
			this.input = new Root(input);
			super.setInput(this.input);
		}
		else
		{
			this.input = input;
			super.setInput(input);
		}
	}

	/**
	 * Returns the Root wrapper, not the caller's object, when showRoot is set.
	 */
	protected Object getTreeInput()
	{
		return input;
	}

	/**
	 * @param parentElement
	 * @return All the children that could potentially be included within the
	 *         tree.
	 */
	protected abstract Object[] getChildren(Object parentElement);

	protected abstract Object getParent(Object element);

	protected abstract boolean isFile(Object element);

	protected abstract boolean isFolder(Object element);

}
