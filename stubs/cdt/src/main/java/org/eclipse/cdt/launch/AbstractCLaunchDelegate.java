/*
 * Stand-in for CDT's org.eclipse.cdt.launch.AbstractCLaunchDelegate (base of C/C++ launch
 * delegates). Plain: it reads the C launch attributes and checks project, program and debugger;
 * its checks are public, as the project calls them from outside a delegate.
 */
package org.eclipse.cdt.launch;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public abstract class AbstractCLaunchDelegate extends LaunchConfigurationDelegate
{
    /** The id of the plug-in of the delegate, for its error statuses */
    protected abstract String getPluginID();

    public static String getProjectName(ILaunchConfiguration configuration) throws CoreException
    {
        return configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
    }

    public static String getProgramName(ILaunchConfiguration configuration) throws CoreException
    {
        return configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, (String) null);
    }

    /** The program path as configured, or null if none is */
    public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException
    {
        String name = getProgramName(configuration);
        return name == null ? null : new Path(name);
    }

    /** The program arguments, with variables resolved, split as a shell would (quotes kept) */
    public String[] getProgramArgumentsArray(ILaunchConfiguration configuration) throws CoreException
    {
        String arguments = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "");
        return DebugPlugin.splitArguments(
                VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(arguments));
    }

    /** The configured project, which must exist and be open */
    public ICProject verifyCProject(ILaunchConfiguration configuration) throws CoreException
    {
        String name = getProjectName(configuration);
        if (name == null || name.length() == 0)
            abort("C project not specified", null, 0);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.isOpen())
            abort("Project " + name + " does not exist or is closed", null, 0);
        return () -> project;
    }

    /** The configured program path (relative to the project, or absolute) of an existing file */
    public IPath verifyProgramPath(ILaunchConfiguration configuration) throws CoreException
    {
        ICProject project = verifyCProject(configuration);
        IPath path = getProgramPath(configuration);
        if (path == null || path.isEmpty())
            abort("Program file not specified", null, 0);
        if (!location(project, path).toFile().isFile())
            abort("Program file " + path + " does not exist", null, 0);
        return path;
    }

    /** The program as a binary, if it is an ELF file */
    public IBinaryParser.IBinaryObject verifyBinary(ICProject project, IPath programPath) throws CoreException
    {
        IPath location = location(project, programPath);
        byte[] magic = new byte[4];
        try (InputStream in = new FileInputStream(location.toFile()))
        {
            in.read(magic);
        }
        catch (IOException e)
        {
            abort("Cannot read program file " + location, e, 0);
        }
        if (!Arrays.equals(magic, new byte[] { 0x7f, 'E', 'L', 'F' }))
            abort("Program file " + location + " is not a recognized executable", null, 0);
        return new IBinaryParser.IBinaryObject()
        {
            public IPath getPath()
            {
                return location;
            }

            public <T> T getAdapter(Class<T> adapter)
            {
                return null;
            }
        };
    }

    /** The debugger the configuration names */
    public ICDebugConfiguration getDebugConfig(ILaunchConfiguration configuration) throws CoreException
    {
        String id = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "");
        ICDebugConfiguration debugConfig = CDebugCorePlugin.getDefault().getDebugConfiguration(id);
        if (debugConfig == null)
            abort("Debugger " + id + " is not installed", null, 0);
        return debugConfig;
    }

    /** The configured environment variables */
    public Properties getEnvironmentAsProperty(ILaunchConfiguration configuration) throws CoreException
    {
        Properties ret = new Properties();
        Map<String, String> variables = configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,
                (Map<String, String>) null);
        if (variables != null)
            ret.putAll(variables);
        return ret;
    }

    public String renderTargetLabel(ICDebugConfiguration debugConfig)
    {
        return debugConfig.getName() + " (" + DateFormat.getInstance().format(new Date()) + ")";
    }

    protected String renderProcessLabel(String commandLine)
    {
        return commandLine + " (" + DateFormat.getInstance().format(new Date()) + ")";
    }

    /** Throws a CoreException with an error status of the delegate's plug-in */
    protected void abort(String message, Throwable exception, int code) throws CoreException
    {
        throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
    }

    private static IPath location(ICProject project, IPath path)
    {
        return path.isAbsolute() ? path : project.getProject().getFile(path).getLocation();
    }
}
