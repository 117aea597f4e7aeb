package com.obdeto.core.data;

/**
 * Reads values written as text. Text that is null or cannot be read gives the
 * default value.
 */
public class DataParser
{
    public static boolean parseBoolean(String text, boolean dflt)
    {
        if ("true".equalsIgnoreCase(text)) //$NON-NLS-1$
            return true;
        if ("false".equalsIgnoreCase(text)) //$NON-NLS-1$
            return false;
        return dflt;
    }

    public static int parseInt(String text, int dflt)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException ex)
        {
            return dflt;
        }
    }

    public static long parseLong(String text, long dflt)
    {
        try
        {
            return Long.parseLong(text);
        }
        catch (NumberFormatException ex)
        {
            return dflt;
        }
    }
}
