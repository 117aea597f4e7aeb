/*
 * Stand-in for CDT's org.eclipse.cdt.core.IBinaryParser (reader of executables) and its nested
 * binary file types.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IBinaryParser extends IAdaptable
{
    interface IBinaryFile extends IAdaptable
    {
        /** The file's location in the file system */
        IPath getPath();
    }

    interface IBinaryObject extends IBinaryFile
    {
    }
}
