package com.obdeto.core.ui.editors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Abstract MultiPage Editor
 */
public abstract class AMultiPageEditor extends MultiPageEditorPart {

	/** Data key for getting and setting the editor page */
	private static final String DATA_KEY = IEditorPage.class.getName();

	/**
	 * Time of the last setDirty, starting at construction; clearDirty leaves it unchanged.
	 */
	private long dirtyTimeStamp;
	private boolean dirty = false;

	/** The list of pages (to be disposed) */
	private List pages;

	/** Creates a MultiPageEditor */
	public AMultiPageEditor() {
		this.pages = new ArrayList(4);
		this.dirtyTimeStamp = System.currentTimeMillis();
	}

	/**
	 * Add an editor page
	 * @param page the editor page
	 */
	public int addEditorPage(IEditorPage page) {
		Composite comp = new Composite(getContainer(), SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page builds its controls before the composite becomes a tab.
		page.createControl(comp);
		// Lets getEditorPage map a tab index back to its page.
		comp.setData(DATA_KEY, page);
		// Kept so dispose reaches every page added here.
		pages.add(page);
		return addPage(comp);
	}

	/**
	 * Get the active editor page
	 * @return the active editor pages
	 */
	public IEditorPage getActiveEditorPage() {
		return getEditorPage(getActivePage());
	}

	/**
	 * Get the editor page at the given index
	 * @param index the index of the editor page
	 * @return the editor page
	 */
	public IEditorPage getEditorPage(int index) {
		Control control = getControl(index);
		Object data = control.getData(DATA_KEY);
		if (data instanceof IEditorPage) {
			return (IEditorPage) data;
		} else {
			// Tabs added through addPage directly carry no page data and yield null.
			assert data == null;
			return null;
		}
	}

	/** {@inheritDoc} */
	public void setFocus() {
		IEditorPage current = getActiveEditorPage();
		if (current != null) {
			current.setFocus();
		} else {
			// Fallback for tabs that have no editor page.
			super.setFocus();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#isDirty()
	 */
	public boolean isDirty() {
		// Dirty if this flag is set or any nested editor is dirty.
		if (dirty)
			return true;
		return super.isDirty();
	}

	public long getDirtyTimeStamp() {
		return dirtyTimeStamp;
	}

	/**
	 * Sets the dirty flag
	 */
	public void setDirty() {
		this.dirty = true;
		this.dirtyTimeStamp = System.currentTimeMillis();
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Clears the dirty flag
	 */
	public void clearDirty() {
		this.dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	/** {@inheritDoc} */
	public void dispose() {
		// The parts are disposed first, then each page in the order added.
		super.dispose();
		Iterator it = pages.iterator();
		while (it.hasNext()) {
			IEditorPage page = (IEditorPage) it.next();
			page.dispose();
		}
	}
}
