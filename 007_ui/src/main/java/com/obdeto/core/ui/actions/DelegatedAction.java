/*
 * Adapts an IActionDelegate to a JFace Action by forwarding run and selection changes to the
 * delegate, with this action passed as the IAction. A delegate that also implements
 * IActionDelegate2 is initialised at construction and receives event-aware runs and dispose. A
 * plain delegate only ever gets run.
 */
package com.obdeto.core.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;

public class DelegatedAction extends Action
{
    private IActionDelegate delegate;

    public DelegatedAction(IActionDelegate delegate, String text)
    {
        this(delegate);
        setText(text);
    }

    public DelegatedAction(IActionDelegate delegate)
    {
        this.delegate = delegate;
        // init receives this action before the two-argument constructor calls setText, so the
        // delegate sees no text yet.
        if(delegate instanceof IActionDelegate2)
        {
            ((IActionDelegate2)delegate).init(this);
        }
    }

    public void run()
    {
        this.delegate.run(this);
    }

    public void runWithEvent(Event event)
    {
        if(this.delegate instanceof IActionDelegate2)
        {
            ((IActionDelegate2)this.delegate).runWithEvent(this, event);
        }
        else
        {
            run();
        }
    }

    public void selectionChanged(ISelection selection)
    {
        this.delegate.selectionChanged(this, selection);
    }
    
    public void dispose()
    {
        if(this.delegate instanceof IActionDelegate2)
        {
            ((IActionDelegate2)this.delegate).dispose();
        }
    }
}
