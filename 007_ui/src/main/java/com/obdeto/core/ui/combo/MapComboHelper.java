/*
 * Shows each map value's toString as combo text and stores the entry's key as combo data under
 * that text. The selected key is then read back from the combo's current text. setMap must run
 * before setSelectedKey or getKeys, because both read the stored map.
 */
package com.obdeto.core.ui.combo;

import java.lang.reflect.Array;
import java.util.Map;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class MapComboHelper<K, V> extends AComboHelper
{
    private Map<K, V> itemMap;

    public MapComboHelper(Composite parent, int style)
    {
        super(parent, style);
    }

    public MapComboHelper(CCombo combo)
    {
        super(combo);
    }

    public void setMap(Map<K, V> itemMap)
    {
        this.itemMap = itemMap;
        this.combo.removeAll();
        // Values that print the same text share one data slot, so the later key wins for that
        // text.
        for(Map.Entry<K, V> entry : itemMap.entrySet())
        {
            String comboStr = entry.getValue().toString();
            this.combo.add(comboStr);
            this.combo.setData(comboStr, entry.getKey());
        }
    }
    
    public void setSelectedKey(K key)
    {
        String comboStr = itemMap.get(key).toString();
        this.combo.setText(comboStr);
    }
    
    @SuppressWarnings("unchecked")
    public K getSelectedKey()
    {
        String comboStr = this.combo.getText();
        // Yields null when the current text matches no stored item, for example after free typing
        // in an editable combo.
        return (K)this.combo.getData(comboStr);
    }
    
    @SuppressWarnings("unchecked")
    public K[] getKeys()
    {
        // The array has the nearest class of all keys, e.g. Integer[] for Integer keys, so that
        // it can be assigned to the caller's key array type.
        Class<?> keyType = null;
        for (K key : itemMap.keySet())
        {
            if (keyType == null)
                keyType = key.getClass();
            // Widens to the superclass until every key fits. For example, Integer and Long keys
            // meet at Number, which gives a Number[] result.
            while (!keyType.isInstance(key))
                keyType = keyType.getSuperclass();
        }
        return itemMap.keySet().toArray((K[])Array.newInstance(keyType == null ? Object.class : keyType, this.itemMap.size()));
    }
}
