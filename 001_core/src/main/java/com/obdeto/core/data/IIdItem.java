package com.obdeto.core.data;

/**
 * An item that has an identifier.
 */
public interface IIdItem
{
    public Object getId();

    public void setId(Object id);
}
