package com.obdeto.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the common widgets of forms laid out with a GridLayout.
 */
public class SWTUtil
{
    public static Label createLabel(Composite parent, String text)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    /** A text field that fills its row horizontally */
    public static Text createText(Composite parent, int style)
    {
        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Button createRadioButton(Composite parent, String text)
    {
        return createButton(parent, text, SWT.RADIO, null);
    }

    /**
     * A button of the given style, with a GridData as its layout data.
     * 
     * @param image
     *            the image of the button, or null for none
     */
    public static Button createButton(Composite parent, String text, int style, Image image)
    {
        Button button = new Button(parent, style);
        button.setText(text);
        if (image != null)
            button.setImage(image);
        button.setLayoutData(new GridData());
        return button;
    }

    public static Button createPushButton(Composite parent, String text, Image image)
    {
        return createButton(parent, text, SWT.PUSH, image);
    }

    /** The shell the tab is shown in */
    public static Shell getShell(TabItem tabItem)
    {
        return tabItem.getParent().getShell();
    }
}
