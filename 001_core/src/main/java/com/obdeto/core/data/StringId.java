package com.obdeto.core.data;

import java.util.UUID;

/**
 * An identifier made of a string. Two ids are equal when their strings are.
 */
public final class StringId
{
    private final String id;

    /** Makes a new id that differs from every other */
    public StringId()
    {
        this(UUID.randomUUID().toString());
    }

    public StringId(String id)
    {
        this.id = id;
    }

    public String getIdString()
    {
        return id;
    }

    public String toString()
    {
        return id;
    }

    public boolean equals(Object other)
    {
        return other instanceof StringId && id.equals(((StringId) other).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }
}
