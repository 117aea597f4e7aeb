/*
 * Stand-in for CDT's org.eclipse.cdt.core.ICExtensionReference (an extension entry of a project's
 * C settings). Only a return type here.
 */
package org.eclipse.cdt.core;

public interface ICExtensionReference
{
}
