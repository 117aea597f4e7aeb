/*
 * Describes a file entry by its name and by whether it is a directory.
 */
package com.obdeto.core.comm.core;

public interface ITargetFile {
    public String getName();
    public boolean isDirectory();
}
