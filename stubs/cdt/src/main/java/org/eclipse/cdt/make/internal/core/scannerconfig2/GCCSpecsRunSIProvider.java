/*
 * Stand-in for CDT's org.eclipse.cdt.make.internal.core.scannerconfig2.GCCSpecsRunSIProvider (the
 * scanner info provider that runs gcc on a specs file). Plain: the command is the host's gcc.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import org.eclipse.core.runtime.Path;

public class GCCSpecsRunSIProvider extends DefaultRunSIProvider
{
    protected boolean initialize()
    {
        fCompileCommand = new Path("gcc");
        return super.initialize();
    }
}
