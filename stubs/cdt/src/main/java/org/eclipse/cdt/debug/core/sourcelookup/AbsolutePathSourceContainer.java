/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.sourcelookup.AbsolutePathSourceContainer (finds
 * sources named by absolute path). Plain: an absolute name of an existing file gives that file.
 */
package org.eclipse.cdt.debug.core.sourcelookup;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

public class AbsolutePathSourceContainer extends AbstractSourceContainer
{
    public Object[] findSourceElements(String name)
    {
        File file = new File(name);
        if (new Path(name).isAbsolute() && file.isFile())
            return new Object[] { new LocalFileStorage(file) };
        return EMPTY;
    }

    public String getName()
    {
        return "Absolute File Path";
    }

    public ISourceContainerType getType()
    {
        return getSourceContainerType("org.eclipse.cdt.debug.core.containerType.absolutePath");
    }
}
