package com.obdeto.core.ui.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose setEnabled enables or disables all the controls inside
 * it, so a whole panel can be greyed at once.
 */
public class TSComposite extends Composite
{
    public TSComposite(Composite parent, int style)
    {
        super(parent, style);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        setEnabled(this, enabled);
    }

    private static void setEnabled(Composite composite, boolean enabled)
    {
        for (Control child : composite.getChildren())
        {
            child.setEnabled(enabled);
            if (child instanceof Composite && !(child instanceof TSComposite))
                setEnabled((Composite) child, enabled);
        }
    }
}
