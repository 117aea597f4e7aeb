package com.obdeto.core.ui.table;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * Implements the cell modifier interface through a set delegate.
 * 
 */
public class ColumnDataCellModifier implements ICellModifier {

	/**
	 * Column properties are single letters 'a' to 'z', which limits a table to 26 columns.
	 */
	public static final int MAX_NUM_COLUMNS = 26;
	private static final char BASE_CHAR = 'a';
	private TableViewer viewer;
	private final IColumnDataProvider dataProvider;
	
	public ColumnDataCellModifier(IColumnDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}
	public void addModifierToViewer(TableViewer inViewer) {
		viewer = inViewer;
		int numColumns = viewer.getTable().getColumnCount();
		if(numColumns > MAX_NUM_COLUMNS) {
			// A 27th column would need a property past 'z', which stringToIndex would reject.
			throw new RuntimeException();
		}
		// Create an array of strings that correspond to column names
		// Names are consecutive letters starting with 'a'
		String[] names = new String[numColumns]; 
		for (int i = 0; i < numColumns; i++) {
			// For example, column 0 is "a" and column 2 is "c".
			names[i] = new String(new char[]{ (char)(BASE_CHAR + i) });
		}
		// Assign property names to them and connect our cell editor listener
		viewer.setColumnProperties(names);
		viewer.setCellModifier(this);
	}
	/**
	 * Inverse of stringToIndex. It throws for any index outside 0..25.
	 */
	public static String indexToString(int index) {
		if(index >= MAX_NUM_COLUMNS || index < 0) {
			throw new RuntimeException();
		}
		return new String(new char[]{ (char)(BASE_CHAR + index) });
	}
	public static int stringToIndex(String name) {
		// Make sure the string is a single character
		if(name.length() != 1) {
			// Returns -1 for anything that is not a column property. Callers treat -1 as "no
			// column" and do nothing.
			return -1;
		}
		// For example, "c" gives 2. Characters below 'a' give a negative value and are rejected
		// below.
		int ret = name.charAt(0) - BASE_CHAR;
		if(ret < 0 || ret >= MAX_NUM_COLUMNS) {
			return -1;
		}
		return ret;
	}
	public boolean canModify(Object element, String property) {
		int index = stringToIndex(property);
		
		if(index >= 0) {
			return dataProvider.canModify(element, index);
		}
		
		return false;
	}
	
	public Object getValue(Object element, String property) {		
		int index = stringToIndex(property);
		
		if(index >= 0) {
			return dataProvider.getData(element, index);
		}
		
		return null;
	}
	
	/**
	 * Needs addModifierToViewer to have run first so that viewer is set.
	 */
	public void modify(Object element, String property, Object value) {
		int index = stringToIndex(property);
		
		if(index >= 0) {
			// The element may be the TableItem of the edited row; unwrap it to its data
			if(element instanceof TableItem) {
				// The unwrapped row data is what the provider and viewer.update expect. This also
				// lets ModifyWhileEditingListener pass a TableItem.
				element = ((TableItem)element).getData();
			}
			// The delegate (our adapted API class) stores the element changed
			dataProvider.setData(element, index, value);
			// Notify the viewer of the change.
			viewer.update(element, new String[]{ property });
		}
	}

}
