package com.obdeto.core.ui.combo;

import java.util.Comparator;

import org.eclipse.swt.custom.CCombo;

/**
 * Inserts items into an already sorted CCombo. The subclass comparator gets the existing item's
 * value first and the new data object second.
 */
public abstract class ComboSorter
{
    protected abstract Comparator getComparator();

    /**
     * Get a string label for the object universally identifying the object
     * 
     * @param data
     * @return
     */
    protected String getLabel(Object data)
    {
        // Labels should be unique per item, because the label is also the key for combo.setData.
        return data.toString();
    }

    /**
     * Whether the data needs to be set for the combo
     * 
     * @return
     */
    protected boolean setDataOnCombo()
    {
        // When true, the new item's data object is stored on the combo under its label.
        return false;
    }

    /**
     * Add a new item to an existing combo in a sorted fashion. The combo must already be sorted.
     * Note that it is the callers responsibility to ensure sorting and remove item duplicates before
     * calling this method.
     * 
     * @param combo
     * @param newData
     * @param currentComboItem
     */
    public void insertItem(CCombo combo, Object newData, String currentComboItem)
    {
        insertItem(combo, newData, currentComboItem, 0);
    }

    /**
     * Add a new item to an existing combo in a sorted fashion. The combo must already be sorted
     * above the starting index. Note that it is the callers responsibility to ensure sorting and
     * remove item duplicates before calling this method.
     * 
     * @param combo
     * @param newData
     * @param currentComboItem
     * @param startIndex
     */
    public void insertItem(CCombo combo, Object newData, String currentComboItem, int startIndex)
    {
        // Example: with items [a, c], inserting b gives [a, b, c] and inserting d appends to give
        // [a, c, d]. An equal item anywhere ends the call with the combo unchanged.
        Comparator comparator = getComparator();

        /* Get current items */
        String[] oldItems = combo.getItems();
        String[] newItems = new String[oldItems.length + 1];
        
        int newIndex = 0;
        boolean inserted = false;
        // Items before startIndex are copied unchanged and are never compared.
        for(int i = 0; i < startIndex; i++)
            newItems[i] = oldItems[i];
        newIndex = startIndex;
        for(int oldIndex = startIndex; oldIndex < oldItems.length; oldIndex++)
        {
            /* Get the data associated with current combo text (this may need to be set) */
            Object currentData = combo.getData(oldItems[oldIndex]);
            if(currentData == null)
            {
                currentData = oldItems[oldIndex];
            }

            /* We haven't yet inserted our item, should we do so now? */
            if(!inserted)
            {
                /* Compare the currentData to the new data */
                int compResult = comparator.compare(currentData, newData);

                /* If the items match, then there is nothing to do */
                if(0 == compResult)
                {
                    /* Nothing to do here */
                    return;
                }

                /* If the current item sorts after the new item, insert the new item here */
                if(compResult > 0)
                {
                    /* Get the new text for the item */
                    String newText = getLabel(newData);

                    /* Insert our new item here */
                    newItems[newIndex] = newText;
                    newIndex++;
                    inserted = true;
                    if(setDataOnCombo())
                    {
                        combo.setData(newText, newData);
                    }
                }
            }

            /* Insert the old item */
            newItems[newIndex] = oldItems[oldIndex];
            newIndex++;
        }
        
        /* Check if we appended the item instead of inserting */
        if(!inserted)
        {
            /* We should be right before the 1 element we ran out of */
            assert newIndex == newItems.length - 1;
            
            /* Install the text of the element */
            String newText = getLabel(newData);
            newItems[newIndex] = newText;
            
            /* Add the data onto the combo */
            if(setDataOnCombo())
            {
                combo.setData(newText, newData);
            }
        }

        /* Set all items atomically, restore selection */
        String oldText = currentComboItem;
        // The displayed text comes from currentComboItem, not from the combo, and null clears it.
        combo.setItems(newItems);
        if(null == oldText)
        {
            combo.setText("");
        }
        else
        {
            combo.setText(oldText);
        }
    }
}
