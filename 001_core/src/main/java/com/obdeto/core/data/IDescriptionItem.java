package com.obdeto.core.data;

/**
 * An item that has a short and a long description; either may be null.
 */
public interface IDescriptionItem
{
    public String getShortDescription();

    public void setShortDescription(String description);

    public String getLongDescription();

    public void setLongDescription(String description);
}
