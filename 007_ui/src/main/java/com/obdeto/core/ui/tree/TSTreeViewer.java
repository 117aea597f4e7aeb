package com.obdeto.core.ui.tree;

import com.obdeto.core.ui.viewer.IToolTipProvider;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This treeviewer class will look and see if there is a label provider
 * for the tree and if that label provider implements IToolTipProvider,
 * then I will include it when the user goes to use a tooltip.  This allows
 * more than one label provider or customizing the tooltips on a global
 * basis.
 * 
 *
 */
public class TSTreeViewer extends TreeViewer
{

	/**
	 * Shows the hovered item's stored tooltip as the tree's tooltip.
	 */
	private static class MoveListener implements MouseMoveListener
	{

		@Override
		public void mouseMove(MouseEvent e)
		{
			Tree tree = (Tree)e.getSource();
			// getItem returns null over empty space, which clears the tip.
			TreeItem item = tree.getItem( new Point( e.x, e.y) );
			String lastTip = tree.getToolTipText();
			String newTip = item == null ? null : (String)item.getData(TOOLTIP);
			
			if( newTip == null )
			{
				if( lastTip != null )
				{
					tree.setToolTipText(null);
				}
			}
			else
			{
				// The tooltip is set only when its text changes, not on every mouse move.
				if( !newTip.equals(lastTip) )
				{
					tree.setToolTipText(newTip);
				}
			}
		}
	};

	/**
	 * Key under which doUpdateItem stores each item's tooltip text.
	 */
	private static final String TOOLTIP = "TSTooltip";
	
	public TSTreeViewer(Composite parent) {
		super(parent);
		getTree().addMouseMoveListener( new MoveListener() );
	}

	public TSTreeViewer(Composite parent, int style) {
		super(parent, style);
		getTree().addMouseMoveListener( new MoveListener() );
	}

	public TSTreeViewer(Tree tree) {
		super(tree);
		getTree().addMouseMoveListener( new MoveListener() );
	}

	@Override
	protected void doUpdateItem(Item item, Object element) 
	{
		super.doUpdateItem(item, element);
		// A disposed item cannot take data, so stop after the update if it is gone.
		if( item.isDisposed() )
		{
			return;
		}
		IBaseLabelProvider prov = this.getLabelProvider();
		// With any other label provider, data already stored on the item is left as it was.
		if( prov instanceof IToolTipProvider )
		{
			item.setData(TOOLTIP, ((IToolTipProvider)prov).getToolTip(element) );
		}
	}

}
