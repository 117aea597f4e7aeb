package com.obdeto.core.ui.viewer;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This is a simple util class that will help us put in some
 * support for our viewers.  
 * 
 */
public class ViewerUtil
{
	/**
	 * Return true if all of the elements that are not filtered are checked.
	 * 
	 * @param viewer - viewer that must implement ICheckable.
	 * @param items - Object[] - elements to test
	 * 
	 * @return true if all are checked.
	 */
	public static boolean areAllChecked(StructuredViewer viewer, Object[] items)
	{
		// Thrown with no message when the viewer cannot report check state.
		if( !(viewer instanceof ICheckable) )
		{
			throw new IllegalArgumentException();
		}
		ICheckable checkable = (ICheckable)viewer;
		boolean allChecked = true;
		// An empty array, or one whose elements are all filtered, gives true.
		for( int i = 0; i < items.length; ++i )
		{
			// No need to test if a folder is not checked if the
			// filter is not showing the user this element
			if( isFiltered(viewer, items[i]) )
			{
				continue;
			}
			// Stops at the first visible unchecked element.
			if( !checkable.getChecked(items[i]) )
			{
				allChecked = false;
				break;
			}
		}
		return allChecked;
	}
	
	/**
	 * Determines if this element in the viewer is filtered
	 * by any existing filters.
	 * 
	 * @param viewer
	 * @param element
	 * @return true if any filter rejects the element
	 */
	public static boolean isFiltered(StructuredViewer viewer, Object element)
	{
		// One rejecting filter is enough; with no filters nothing counts as filtered.
		ViewerFilter[] filters = viewer.getFilters();
		
		for( int i = 0; i < filters.length; ++i )
		{
			// The parent is looked up again for each filter, though it does not change between
			// them.
			Object parent = getParent(viewer, element);
			if( !filters[i].select(viewer, parent, element) )
			{
				return true;
			}
		}
		return false; 
	}
	
	/**
	 * Returns the parent from a tree content provider, otherwise
	 * the viewer's input.
	 * 
	 * @param viewer
	 * @param element
	 * @return the parent of the element
	 */
	private static Object getParent(ContentViewer viewer, Object element)
	{
		IContentProvider provider = viewer.getContentProvider();

		// Without a tree provider there is no per-element parent, so the viewer input stands in.
		if( provider instanceof ITreeContentProvider )
		{
			return ((ITreeContentProvider)provider).getParent(element);
		}
		else
		{
			return viewer.getInput();
		}
	}
}
