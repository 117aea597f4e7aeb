package com.obdeto.core.ui.table;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the cells of a table viewer with the text of the data pulled from a
 * set delegate.
 * 
 */
public class ColumnDataLabelProvider extends LabelProvider implements ITableLabelProvider {

	private final IColumnDataProvider dataProvider;

	public ColumnDataLabelProvider(IColumnDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void addProviderToViewer(TableViewer viewer) {
		viewer.setLabelProvider(this);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Null data gives an empty cell.
		Object data = dataProvider.getData(element, columnIndex);
		return data == null ? "" : String.valueOf(data);
	}
}
