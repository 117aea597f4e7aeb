/*
 * Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin (the CDT core plug-in object).
 * Plain: one shared instance; the build console writes to standard output; the projects' C
 * settings are kept by CDescriptorManager.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.internal.core.CDescriptorManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CCorePlugin
{
    private static final CCorePlugin INSTANCE = new CCorePlugin();

    /** Extension point of the binary parsers a project uses */
    public static final String BINARY_PARSER_UNIQ_ID = "org.eclipse.cdt.core.BinaryParser";

    private CDescriptorManager descriptorManager;

    public static CCorePlugin getDefault()
    {
        return INSTANCE;
    }

    /** A build console; its output goes to standard output */
    public IConsole getConsole()
    {
        return new IConsole()
        {
            public void start(IProject project)
            {
            }

            public ConsoleOutputStream getOutputStream()
            {
                return new ConsoleOutputStream();
            }
        };
    }

    public synchronized ICDescriptorManager getCDescriptorManager()
    {
        if (descriptorManager == null)
            descriptorManager = new CDescriptorManager();
        return descriptorManager;
    }

    /** The project's C settings; null if it has none and create is false */
    public ICDescriptor getCProjectDescription(IProject project, boolean create) throws CoreException
    {
        getCDescriptorManager();
        return descriptorManager.getDescriptor(project, create);
    }
}
