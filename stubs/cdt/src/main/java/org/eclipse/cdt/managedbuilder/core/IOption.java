/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IOption (an option of a tool).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject
{
    /** The value: a String, or a List of String for list options */
    Object getValue();

    String getStringValue() throws BuildException;
}
