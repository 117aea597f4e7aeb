package com.obdeto.core.ui.combo;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AComboHelper
{
    /**
     * These are system colours of the default display, so they must not be disposed. Loading this
     * class creates the default display if none exists yet.
     */
    private final static Color enabledBGColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    private final static Color disabledBGColor = Display.getDefault().getSystemColor(
        SWT.COLOR_WIDGET_LIGHT_SHADOW);
    private final static Color disabledFGColor = Display.getDefault().getSystemColor(
        SWT.COLOR_WIDGET_NORMAL_SHADOW);

    protected CCombo combo;

    public AComboHelper(Composite parent, int style)
    {
        this.combo = new CCombo(parent, style);
    }

    public AComboHelper(CCombo combo)
    {
        this.combo = combo;
    }

    public CCombo getCombo()
    {
        return this.combo;
    }

    public void overrideEnabledColor()
    {
        overrideEnabledColor(getCombo());
    }

    /**
     * Sets the colours a CCombo shows for its current enabled state. Call it again after every
     * enable change, because it does not track later changes.
     */
    public static void overrideEnabledColor(CCombo combo)
    {
        if(combo.isEnabled())
        {
            combo.setBackground(enabledBGColor);
            // null restores the platform default foreground.
            combo.setForeground(null);
        }
        else
        {
            combo.setBackground(disabledBGColor);
            combo.setForeground(disabledFGColor);
            // Collapses any text selection so that a disabled combo shows no highlight.
            combo.setSelection(new Point(0, 0));
        }
    }

    /**
     * Sort the contents of an existing combo
     */
    public void sortItems()
    {
        sortItems(this.combo);
    }

    /**
     * Sort the contents between fromIndex (inclusive) and toIndex (exclusive) of an existing combo
     * 
     * @param fromIndex
     * @param toIndex
     */
    public void sortItems(int fromIndex, int toIndex)
    {
        sortItems(this.combo, fromIndex, toIndex);
    }

    /**
     * Sort the contents of an existing combo
     * 
     * @param combo
     */
    public static void sortItems(CCombo combo)
    {
        sortItems(combo, 0, combo.getItemCount());
    }

    /**
     * Sort the contents between fromIndex (inclusive) and toIndex (exclusive) of an existing combo
     * 
     * @param combo
     * @param fromIndex
     * @param toIndex
     */
    public static void sortItems(CCombo combo, int fromIndex, int toIndex)
    {
        // Items are sorted in case-sensitive String order, and items outside the range keep their
        // positions. Arrays.sort throws if fromIndex > toIndex or the range is out of bounds.
        String[] items = combo.getItems();
        Arrays.sort(items, fromIndex, toIndex);
        combo.setItems(items);
    }
}
