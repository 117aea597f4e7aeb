/*
 * Shows the target names of a TargetsModel in a multi-select JFace list. The list items are the
 * name strings, so selections are set and read as names, and index-based selection resolves an
 * index to its item text. One selection listener is remembered so that dispose can remove it
 * before disposing the list control.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.targets.TargetsModel;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class TargetsSelectionView {
	private StructuredViewer structuredViewer;
	private ISelectionChangedListener listener;

	private class ContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return ((TargetsModel) inputElement).getTargetNames().toArray();
		}

		public void dispose() {
			// Nothing to do
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do
		}

	}

	public TargetsSelectionView(Composite composite) {
		// The GridData spans three columns of the parent's grid layout. MULTI allows several names
		// to be selected: getSelections returns all of them, while getSelection returns only the
		// first.
		structuredViewer = new ListViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		structuredViewer.setContentProvider(new ContentProvider());

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		structuredViewer.getControl().setLayoutData(gridData);

	}

	public void setSelection(String targetName) {
		structuredViewer.setSelection(new StructuredSelection(targetName), true);
	}


	public void setInput(TargetsModel targetModel) {
		structuredViewer.setInput(targetModel);
	}

	public void refresh() {
		structuredViewer.refresh();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Only the most recently added listener is kept, and it is the one dispose removes.
		this.listener = listener;
		structuredViewer.addSelectionChangedListener(listener);
	}

	public String getSelection() {
		// With an empty selection getFirstElement returns null, so callers must make sure a name
		// is selected first.
		return ((StructuredSelection) structuredViewer.getSelection()).getFirstElement().toString();
	}

	public Object[] getSelections() {
		return ((StructuredSelection) structuredViewer.getSelection()).toArray();
	}

	public void removeSelection() {
		structuredViewer.setSelection(new StructuredSelection());
	}

	public void dispose() {
		structuredViewer.removeSelectionChangedListener(listener);
		structuredViewer.getControl().dispose();
	}

	public int getSelectionIndex() {
		// The cast holds because a ListViewer's control is an SWT List; the result is -1 when
		// nothing is selected.
		return ((List) structuredViewer.getControl()).getSelectionIndex();
	}

	public void setSelection(int index) {
		List control = (List) structuredViewer.getControl();
		// Out-of-range indexes are clamped to the last item; for example, with 3 items index 5
		// becomes 2. With an empty list the index becomes -1 and nothing is selected.
		if (index >= control.getItemCount())
			index = control.getItemCount() - 1;
		if (index >= 0)
			setSelection(control.getItem(index));
	}
}
