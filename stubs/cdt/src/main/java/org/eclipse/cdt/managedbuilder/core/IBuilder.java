/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IBuilder (the builder of a tool-chain).
 * Only a parameter type here.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder extends IBuildObject
{
}
