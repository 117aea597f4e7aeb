package com.obdeto.core.data;

/**
 * An item that has a name.
 */
public interface INamedItem
{
    public String getName();

    public void setName(String name);
}
