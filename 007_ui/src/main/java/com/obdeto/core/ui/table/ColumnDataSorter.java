package com.obdeto.core.ui.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;

/**
 * Sorts a table viewer by column using data pulled from a set delegate.
 * 
 */
public class ColumnDataSorter extends ViewerSorter {
    
    /**
     * Routes column header clicks to columnClicked.
     */
    private class ColumnListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {
            handleEvent(e);
        }
        public void widgetSelected(SelectionEvent e) {
            handleEvent(e);
        }
        private void handleEvent(SelectionEvent e) {
            Widget w = e.widget;
            if(w instanceof TableColumn) {
                columnClicked((TableColumn) w);
            }
        }        
    }
    
    /**
     * The NaturalComparator just compares the object in natural order.
     * 
     *
     */
    private static class NaturalComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Column data must be Comparable and e1's value non-null, otherwise this throws.
            return ((Comparable)o1).compareTo(o2);
        }
    }
    
    private static final NaturalComparator NATURAL_COMPARATOR = new NaturalComparator();
    
    private TableViewer viewer;
    private IColumnDataProvider dataProvider;
    /**
     * Before any click or setSort, rows sort ascending on column 0.
     */
    private int sortIndex = 0;
    private boolean sortReverse = false;
    
    public ColumnDataSorter(IColumnDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }
    
    /**
     * The default collator compares values as Strings, so non-String column data needs an
     * override. Returning null falls back to natural ordering.
     */
    public Comparator getComparator(int columnIndex) {
        // Default sort. Subclasses can override this to apply a column specific comparator
        return getCollator();
    }
        
    /**
     * Only columns that exist when this runs get a header listener. Columns added later do not
     * re-sort on click.
     */
    public void addSortToViewer(TableViewer viewer) {
        // Register as the table viewer sorter
        viewer.setSorter(this);
        // Remember viewer
        this.viewer = viewer;
        // Listen for column selection events that say the viewer needs to be resorted
        ColumnListener listener = new ColumnListener();
        TableColumn[] columns = viewer.getTable().getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].addSelectionListener(listener);
        }
    }
    
    /**
     * The column has been pressed. Adjust the viewer accordingly.
     * 
     * @param column SWT table column
     */
    private void columnClicked(TableColumn column) {
        // Find the table
        Table table = column.getParent();
        // Find the index
        int index = table.indexOf(column);
        // Check if it is the same index as last time
        if(index == sortIndex) {
            // It is, just invert the reverse
            sortReverse = !sortReverse;
        } else {
            // Remember the index, don't sort in reverse
            sortIndex = index;
            sortReverse = false;
        }
        // Re-sort the viewer
        viewer.refresh(false);
    }
    
    /**
     * Initialize the sort index.
     * 
     * @param index column index to sort on
     * @param reverse whether to sort in reverse order
     */
    public void setSort(int index, boolean reverse) {
        // Does not refresh the viewer. Call before addSortToViewer or refresh afterwards. A later
        // click on the same column toggles from the given direction.
        sortIndex = index;
        sortReverse = reverse;
    }

    private Object getColumnData(Object element, int columnIndex) {        
        return dataProvider.getData(element, columnIndex);
    }
    
    /* (non-Javadoc)
     * Method declared on ViewerSorter.
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Get the comparator
        Comparator comp = getComparator(sortIndex);
        // If there isn't one, then supply one which delegates to the object
        if(comp == null) {
            comp = NATURAL_COMPARATOR;
        }
        
        // Pull the data from the delegate        
        Object data1 = getColumnData(e1, sortIndex);
        // The provider is queried for both elements on every comparison.
        Object data2 = getColumnData(e2, sortIndex);
        
        // Reversal swaps the arguments instead of negating the result, so a comparator returning
        // Integer.MIN_VALUE still reverses correctly.
        if(sortReverse) {
            // If the reverse flag is set, compare the reverse.
            return comp.compare(data2, data1);
        } else {
            // Otherwise compare normally
            return comp.compare(data1, data2);
        }
    }
    
}
