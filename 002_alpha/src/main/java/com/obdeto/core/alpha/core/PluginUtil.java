package com.obdeto.core.alpha.core;

import com.obdeto.core.alpha.AlphaPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Plug-in related utilities
 */
public class PluginUtil
{
    /**
     * Tracing option to enable printing all ObdeTo traces. If enabled, the
     * {@link ObdeToPlugin#trace} function will print traces, regardless of
     * whether the plugin is in tracing mode.
     */
    private static final String TRACE_ALL_OBDETO = "com.obdeto.core.alpha/trace_All_ObdeTo"; //$NON-NLS-1$

    /**
     * Log an exception
     * <p>
     * The optional <code>message</code> specifies an explanation of the
     * failure.
     * <p>
     * The <code>exception</code> describes the failure.
     * 
     * @param message
     *            an explanation of the failure
     * @param exception
     *            an exception describing the failure
     */
    public static void log(String message, Throwable exception, Plugin plugin)
    {

        // There is nothing to record when both the message and the exception are missing.
        if ((null == message || 0 == message.length()) && null == exception)
            return;

        // The exception is non-null here, because the check above has returned otherwise.
        if ((null == message || 0 == message.length()))
            message = getExceptionMessage(exception);

        IStatus status;

        // A CoreException already carries a status, which is logged unchanged; the given message
        // then appears only in the trace.
        if (exception instanceof CoreException)
            status = ((CoreException) exception).getStatus();
        else
            status = makeStatus(IStatus.ERROR, 0, message, exception, plugin);

        // Always trace what we log
        trace(message, exception, plugin);

        plugin.getLog().log(status);
    }

    /** Returns true if this plug-in is in trace mode */
    public static boolean isTracing(Plugin plugin)
    {
        // An unset option counts as false; the global option turns on tracing for every plug-in
        // that goes through this class.
        return plugin.isDebugging()
                || Boolean.valueOf(Platform.getDebugOption(TRACE_ALL_OBDETO));
    }

    /*
     * Traces the given message, and optionally the stack dump of the given
     * exception. Traces are only written if the plugin is in tracing mode.
     */
    public static void trace(String message, Throwable exception, Plugin plugin)
    {
        if (!isTracing(plugin))
            return;

        // With no message and no exception, only the "[id] " prefix is printed.
        if (message == null || message.length() == 0)
            if (exception != null)
                message = getExceptionMessage(exception);
            else
                message = ""; //$NON-NLS-1$

        // The message goes to standard output, and printStackTrace sends the stack to standard
        // error, not to the platform log.
        System.out.println("[" + getPluginId(plugin) + "] " + message); //$NON-NLS-1$//$NON-NLS-2$
        if (exception != null)
            exception.printStackTrace();
    }

    /**
     * Creates an instance of <code>CoreException</code> that wraps the given
     * exception.
     * 
     * @param message
     *            message describing the problem
     * @param exception
     *            exception wrapped by this core exception
     * @return a new <code>CoreException</code> which wraps the given
     *         exception.
     */
    public static CoreException makeCoreException(String message,
            Throwable exception, Plugin plugin)
    {

        // Returned as is, so the message argument has no effect in this case.
        if (exception instanceof CoreException)
            return (CoreException) exception;

        // Only null is replaced here; an empty message is kept.
        if (message == null)
            message = exception.getMessage();
        IStatus status = makeStatus(IStatus.ERROR, 0, message, exception,
                plugin);
        return new CoreException(status);
    }

    /**
     * Create a new status object
     */
    public static IStatus makeStatus(int severity, int code, String message,
            Throwable exception, Plugin plugin)
    {
        // Status is given an empty string in place of a null message.
        return new Status(severity, getPluginId(plugin), code,
                message != null ? message : "", exception); //$NON-NLS-1$
    }

    /**
     * Merge two status objects to create a compound status
     */
    public static IStatus merge(IStatus status1, IStatus status2, int code,
            String message, Plugin plugin)
    {

        // Merge the two arguments
        if (status1.isOK())
            return status2;
        // OK statuses are dropped, so if both are OK, status2 is returned.
        if (status2.isOK())
            return status1;

        // Fold into an existing MultiStatus where possible

        if (status1 instanceof MultiStatus)
        {
            MultiStatus mstatus = (MultiStatus) status1;
            // status1 itself is modified and returned, so every holder of that MultiStatus sees
            // status2 added.
            mstatus.merge(status2);
            return status1;
        }

        // status1 is not a MultiStatus here, so it is added after status2's existing children.
        if (status2 instanceof MultiStatus)
        {
            MultiStatus mstatus = (MultiStatus) status2;
            mstatus.merge(status1);
            return status2;
        }

        // The code and message are used only on this path; they are ignored when an existing
        // MultiStatus absorbs the other status.
        return new MultiStatus(getPluginId(plugin), code, new IStatus[]
        { status1, status2 }, message, null);
    }

    /*
     * Get the plugin's name. This may return something other than the plugin's
     * bundle's symbolic name.
     */
    private static String getPluginId(Plugin plugin)
    {
        Bundle bundle = plugin.getBundle();
        // Without a bundle, the class name stands in, e.g. "unknown (com.x.MyPlugin)".
        if (bundle == null)
            return "unknown (" + plugin.getClass().getName() + ")"; //$NON-NLS-1$//$NON-NLS-2$
        return plugin.getBundle().getSymbolicName();
    }

    /** Gets a localized message from an exception */
    private static String getExceptionMessage(Throwable exception)
    {
        // Tries the localized message, then the plain message, then the type name, e.g. "Unhandled
        // exception of type java.io.IOException".
        String message = exception.getLocalizedMessage();

        if (message == null || message.length() == 0)
        {
            message = exception.getMessage();
            if (message == null || message.length() == 0)
                message = "Unhandled exception of type " + //$NON-NLS-1$
                        exception.getClass().getName();
        }

        return message;
    }

    // =============================================
    // Paths
    // =============================================

    public static String getLocalPath(Bundle bundle, String pluginRelativePath)
    {
        try
        {
            URL pluginInstallURL = bundle.getEntry("/");
            URL localURL = Platform.asLocalURL(pluginInstallURL);
            // Only a file: URL gives a usable file system path; anything else yields null.
            if (FILE_URL_PROTOCOL.equals(localURL.getProtocol()))
            {
                // No separator is added, so a URL path "/opt/p/" and "icons/a.gif" give
                // "/opt/p/icons/a.gif".
                return new File(localURL.getPath() + pluginRelativePath).getPath();
            }
            // Failures are reported through AlphaPlugin, whichever bundle was passed in.
            AlphaPlugin.getDefault().trace("Plugin URL not resolved to file");
            return null;
        }
        catch (IOException ex)
        {
            AlphaPlugin.getDefault().log(ex);
            return null;
        }
    }

    private static final String FILE_URL_PROTOCOL = "file";

    public static boolean isTesting(Plugin plugin)
    {
        // Only this system property is checked; the plugin argument is not used.
        String app = System.getProperty("eclipse.application");

        if (null == app)
            return false;

        // The prefixes match the PDE JUnit runtime and Eclipse test applications.
        if (app.startsWith("org.eclipse.pde.junit.runtime.")
                || app.startsWith("org.eclipse.test."))
            return true;

        return false;
    }

}
