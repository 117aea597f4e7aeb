package com.obdeto.core.ui.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TableItem;

/**
 * This editor listener watches when the user edits the value.
 * 
 * When event happens, the new values are put into the receiver.
 * 
 */
public class ModifyWhileEditingListener implements ICellEditorListener {

	private TableViewer viewer;
	/**
	 * Cell editors must already be set on the viewer. Null entries and editors added later get no
	 * listener.
	 */
	public void addListenerToViewer(TableViewer viewer) {
		this.viewer = viewer;
		CellEditor[] editor = viewer.getCellEditors();
		for (int i = 0; i < editor.length; i++) {
			if(editor[i] != null) {
				editor[i].addListener(this);
			}
		}
	}
	/**
	 * Values were already pushed on every change, so applying has nothing left to do.
	 */
	public void applyEditorValue() {
	}
	/**
	 * Cancelling does not revert values already pushed to the cell modifier while typing.
	 */
	public void cancelEditor() {
	}
	/**
	 * Pushes each keystroke's value to the cell modifier, so the model updates while the user is
	 * still editing.
	 */
	public void editorValueChanged(boolean oldState, boolean newState) {
		CellEditor[] editor = viewer.getCellEditors();
		// Get the cell editor that has been activated
		CellEditor activeEditor = null;
		int columnIndex = -1;
		for (int i = 0; i < editor.length; i++) {
			// If several editors report active, the last one wins.
			if(editor[i] != null && editor[i].isActivated()) {
				activeEditor = editor[i];
				columnIndex = i;
			}
		}
		if(activeEditor != null) {
			// Use cell editor's control to find what row the event has fired on
			Point p = activeEditor.getControl().getLocation();
			// Find the item that is selected
			TableItem item = viewer.getTable().getItem(p);
			// Pull out the cell modifier and apply change
			ICellModifier m = viewer.getCellModifier();
			Object[] properties =  viewer.getColumnProperties();
			// Item is null when the editor's location is not over a row. Properties must also
			// cover the active column.
			if(properties != null && properties.length > columnIndex && m != null && item != null) {
				// Passes the TableItem, not the row data. The modifier has to unwrap it.
				m.modify(item, properties[columnIndex].toString(), activeEditor.getValue());
			}
		}
	}

}
