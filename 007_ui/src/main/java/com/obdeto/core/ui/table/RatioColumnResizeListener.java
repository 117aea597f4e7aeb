package com.obdeto.core.ui.table;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;

/**
 * Implements a column resize listener that resizes the columns to fit a given
 * column ratio.
 * 
 */
public class RatioColumnResizeListener extends ControlAdapter {
	
	/**
	 * One weight per column. The count must equal the table's column count and the weights must
	 * sum above zero.
	 */
	private final int ratio[];
	private final int ratioTotal;
	private int lastWidth = -1;
	private Point lastSize = null;
	
	/**
	 * For example, {1, 1, 2} totals 4. A width of 101 gives 25 and 25, and the last column takes
	 * the remaining 51.
	 */
	public RatioColumnResizeListener(int columnRatio[]) {
		ratio = columnRatio;
		// Calculate this only once
		int tempTotal = 0;
		for (int i = 0; i < ratio.length; i++) {
			tempTotal += ratio[i];
		}
		ratioTotal = tempTotal;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
	 */
	public void controlResized(ControlEvent e) {
		Widget w = e.widget;
		if(w instanceof Table) {
			resizeColumns((Table) w);
		}
	}
	
	/**
	 * Resize a table such that the columns match the given ratio.  If the last
	 * width matches the new size of the client area, no action is taken
	 * 
	 * @param table the table to resize
	 */
	public void resizeColumns(Table table) {
		// Check last size, don't handle if same
		Point newSize = table.getSize();
		// Repeated resize events with an unchanged size are ignored.
		if(newSize.equals(lastSize)) {
			return;
		}
		lastSize = newSize;
	    // Get client area
		Rectangle area = table.getClientArea();
		int width = area.width;
		// Check last width, don't handle if same
		if(width == lastWidth) {
			// A size change that leaves the client width the same, such as a height-only change,
			// needs no column work.
			return;
		}
		// Recorded before the count check, so after a mismatch the resize is not retried until the
		// width changes.
		lastWidth = width;
		// Get columns 
		TableColumn[] columns = table.getColumns();
		// On a count mismatch the problem is logged and the column widths are left as they were.
		if(columns.length != ratio.length) {
			CoreUIPlugin.getDefault().log("Could not resize column, ratio and column counts don't match");
			return;
		}
		// Keep track of new widths
		int allButLastWidth = 0;
		// Resize columns according to ratio
		for (int i = 0; i < columns.length - 1; i++) {
			// Calculate new column width
			int colWidth = (width * ratio[i]) / ratioTotal;
			// Remember that width
			allButLastWidth += colWidth;
			// Set the column to the new width
			columns[i].setWidth(colWidth);
		} 
		// Last column width is always the rest of the width.
		// The integer division may leave the other columns short of the full width;
		// setting the last column this way makes the total equal the exact 
		// tabular width.
		columns[columns.length - 1].setWidth(width - allButLastWidth);
	}
	
	/**
	 * Force a resize of the table.  This is accomplished by decreasing the table
	 * size by one and then setting it back.
	 * 
	 * @param table the table to force resize
	 */
	public static void forceResize(Table table) {
		// Setting the same size raises no resize event. Shrinking by one pixel and restoring
		// forces two events, and the second recomputes widths at the original size.
		Point origSize = table.getSize();
		table.setSize(origSize.x - 1, origSize.y - 1);
		table.setSize(origSize);
	}

}
