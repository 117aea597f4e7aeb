package com.obdeto.core.ui.table;

/**
 * API for plugging in data access logic to a generic column table viewer.
 * 
 */
public interface IColumnDataProvider {

	/**
	 * Pull the data associated with a cell.
	 * 
	 * @param element user defined object to get data about
	 * @param columnIndex index of the column
	 * @return data associated with the element.
	 */
	public Object getData(Object element, int columnIndex);
	/**
	 * Set the data associated with a cell.
	 * 
	 * @param element user defined object to get data about
	 * @param columnIndex index of the column
	 * @param value new value of the data
	 */
	public void setData(Object element, int columnIndex, Object value);
	
	/**
	 * Returns true if the cell content can be modified.
	 * 
	 * @param element user defined object to get data about
	 * @param columnIndex index of the column
	 * @return true if the cell content can be modified by the user.
	 */
	public boolean canModify(Object element, int columnIndex);
}
