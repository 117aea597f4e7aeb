/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IBuildObject (any element of the managed
 * build model).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject
{
    String getId();

    String getName();
}
