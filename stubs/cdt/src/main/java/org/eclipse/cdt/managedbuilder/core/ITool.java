/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.ITool (a tool of a managed build
 * tool-chain).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions
{
}
