/*
 * Implements the name, id and description interfaces with four plain fields: each setter stores
 * its argument as given and each getter returns the last value stored, which is null until set.
 */
package com.obdeto.core.data;

/**
 * An item with a name, an identifier and descriptions, kept in plain fields.
 */
public class ItemBase implements INamedItem, IIdItem, IDescriptionItem
{
    private String name;

    /**
     * Held as Object so that any kind of id fits, a StringId for instance.
     */
    private Object id;

    private String shortDescription;

    private String longDescription;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getId()
    {
        return id;
    }

    public void setId(Object id)
    {
        this.id = id;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String description)
    {
        shortDescription = description;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public void setLongDescription(String description)
    {
        longDescription = description;
    }
}
