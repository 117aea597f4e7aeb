/*
 * Declares factory methods that each create one SWT widget under a given parent with
 * caller-supplied SWT style bits, plus a dispose method. Implementations decide how each widget is
 * set up.
 */
package com.obdeto.core.ui;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public interface IWidgetStyle
{
    void dispose();

    public Label newLabel(Composite parent, int style);

    public Composite newComposite(Composite parent, int style);

    public Group newGroup(Composite parent, int style);

    Text newText(Composite parent, int style);

    CCombo newCombo(Composite parent, int style);

    Button newButton(Composite parent, int style);

    Table newTable(Composite parent, int style);

    /**
     * The paired methods newTable/newListTable and newTree/newTableTree return the same widget
     * types, so callers choose a variant by method name, not by return type.
     */
    Table newListTable(Composite parent, int style);

    Tree newTree(Composite parent, int style);

    Tree newTableTree(Composite parent, int style);

    SashForm newSashForm(Composite parent, int style);
}
