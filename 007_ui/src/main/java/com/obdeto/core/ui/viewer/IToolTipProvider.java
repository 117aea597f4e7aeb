package com.obdeto.core.ui.viewer;

/**
 * This is an interface that can be implemented by a Viewer's
 * label provider.  This is not done because of the standard jface MVP
 * base classes.  This is done on an explicit panel too since there may
 * be several tree views which may have their own custom tooltips running
 * around.  :-)
 * 
 */
public interface IToolTipProvider
{
	/**
	 * Returns the tooltip for element, or null for none; TSTreeViewer stores it on each item.
	 */
	public String getToolTip(Object element);
}
