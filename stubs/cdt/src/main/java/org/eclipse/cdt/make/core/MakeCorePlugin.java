/*
 * Stand-in for CDT's org.eclipse.cdt.make.core.MakeCorePlugin (the CDT make plug-in object).
 * Plain: one shared instance with one make target manager.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.make.internal.core.MakeTargetManager;

public class MakeCorePlugin
{
    private static final MakeCorePlugin INSTANCE = new MakeCorePlugin();

    private final IMakeTargetManager targetManager = new MakeTargetManager();

    public static MakeCorePlugin getDefault()
    {
        return INSTANCE;
    }

    public IMakeTargetManager getTargetManager()
    {
        return targetManager;
    }
}
