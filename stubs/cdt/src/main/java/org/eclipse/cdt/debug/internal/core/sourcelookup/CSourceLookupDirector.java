/*
 * Stand-in for CDT's org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector (the
 * source locator of C/C++ launches, registered as org.eclipse.cdt.debug.core.sourceLocator).
 * Plain: the platform's director, whose default containers come from the launch type's source path
 * computer; it has no participants, as the stand-in debug target has no stack frames.
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;

public class CSourceLookupDirector extends AbstractSourceLookupDirector
{
    public void initializeParticipants()
    {
    }
}
