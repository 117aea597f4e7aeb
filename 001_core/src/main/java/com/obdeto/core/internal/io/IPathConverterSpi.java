package com.obdeto.core.internal.io;

/**
 * Converts between the host's native paths and unix paths.
 */
public interface IPathConverterSpi
{
    public String getUnixPath(String nativePath);

    public String getNativePath(String unixPath);
}
