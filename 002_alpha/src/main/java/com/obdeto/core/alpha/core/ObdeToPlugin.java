/*
 * Gives non-UI ObdeTo plug-ins one base for logging, tracing, status building, message lookup,
 * path resolution and license handling on top of the Eclipse Plugin lifecycle. Most methods are
 * overloads that fill in defaults (null message, severity ERROR, code 0) and pass everything to
 * PluginUtil along with this plug-in, so statuses carry its bundle's symbolic name. The only state
 * is the license: start checks it out from the checker held by AlphaPlugin's shared instance, stop
 * checks it back in, and hasValidLicense reports on it in between.
 */
package com.obdeto.core.alpha.core;

import com.obdeto.core.alpha.AlphaPlugin;
import com.obdeto.core.alpha.licensing.TimeStormLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * An extension of the Plugin class for ObdeTo to provide extra functions that
 * are normally not implemented in the super class. For non GUI plug-ins.
 */
public abstract class ObdeToPlugin extends Plugin implements IObdeToPlugin
{
    /** License for the plugin */
    private TimeStormLicense license;

    /**
     * ObdeToPlugin constructor
     */
    public ObdeToPlugin()
    {
        super();
        // Runs before start, so this prints only if isDebugging or the trace-all debug option
        // already holds; the identity hash tells apart several instances of one class.
        trace("<init> - " + System.identityHashCode(this));
    }

    /**
     * Return the singleton workspace instance for this IDE session.
     * 
     * @return the workspace
     */
    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    /*
     * Returns the symbolic name of the plugin's bundle.
     */
    @Override
    public String getPluginId()
    {
        return getBundle().getSymbolicName();
    }

    // Logging

    @Override
    public void log(String message)
    {
        log(message, null);
    }

    @Override
    public void log(Throwable exception)
    {
        log(null, exception);
    }

    @Override
    public void log(String message, Throwable exception)
    {
        // PluginUtil skips the call when both message and exception are absent, fills an empty
        // message from the exception, logs a CoreException through its own status, and always
        // traces what it logs.
        PluginUtil.log(message, exception, this);
    }

    /** Generic log. Traces the status if tracing. */
    public void log(IStatus status)
    {
        // Unlike log(String, Throwable), the status is written to the platform log as given, with
        // no filtering of empty input.
        trace(status.getMessage(), status.getException());
        getLog().log(status);
    }

    @Override
    public void trace(String message)
    {
        trace(message, null);
    }

    @Override
    public void trace(String message, Throwable exception)
    {
        PluginUtil.trace(message, exception, this);
    }

    // Manipulating statuses

    @Override
    public MultiStatus makeMultiStatus(IStatus[] children, String message)
    {
        return new MultiStatus(getPluginId(),
                IStatus.OK/* code */, children, message, null/* exception */);

    }

    @Override
    public MultiStatus makeMultiStatus(int code, IStatus[] children,
            String message)
    {
        return new MultiStatus(getPluginId(), code, children, message,
                null/* exception */);
    }

    @Override
    public MultiStatus makeMultiStatus(int code, String message)
    {
        return new MultiStatus(getPluginId(), code, new IStatus[0], message,
                null/* exception */);
    }

    @Override
    public IStatus merge(IStatus status1, IStatus status2, int multiCode,
            String multiMessage)
    {

        // If either argument is OK, the other one is returned. Otherwise a MultiStatus argument
        // absorbs the other and is returned, so it is changed in place. Only when neither is a
        // MultiStatus are multiCode and multiMessage used for a new one.
        return PluginUtil.merge(status1, status2, multiCode, multiMessage, this);
    }

    @Override
    public IStatus merge(IStatus status1, IStatus status2, String multiMessage)
    {
        return PluginUtil.merge(status1, status2, 0, multiMessage, this);
    }

    @Override
    public CoreException makeCoreException(String message, Throwable exception)
    {

        // A CoreException argument comes back itself and message is ignored; otherwise a null
        // message is replaced by the exception's getMessage.
        return PluginUtil.makeCoreException(message, exception, this);
    }

    @Override
    public IStatus makeStatus(int severity, String message)
    {
        return makeStatus(severity, message, null);
    }

    @Override
    public IStatus makeStatus(Throwable exception)
    {
        return makeStatus(IStatus.ERROR, null/* message */, exception);
    }

    @Override
    public IStatus makeStatus(int severity, String message, Throwable exception)
    {
        return makeStatus(severity, 0, message, exception);
    }

    @Override
    public IStatus makeStatus(int severity, int code, String message,
            Throwable exception)
    {
        // All makeStatus overloads end here, and PluginUtil turns a null message into an empty
        // string.
        return PluginUtil.makeStatus(severity, code, message, exception, this);
    }

    // Localization

    public ResourceBundle getResourceBundle()
    {
        return Platform.getResourceBundle(getBundle());
    }

    @Override
    public String getMessage(String key)
    {
        // The % prefix marks the key for lookup in the bundle's resource bundle, so callers pass
        // the bare key; for example, "title" is looked up as "%title".
        return Platform.getResourceString(getBundle(), RESOURCE_PREFIX + key);
    }

    @Override
    public String getFormattedMessage(String key, Object arg)
    {
        return getFormattedMessage(key, new Object[]
        { arg });
    }

    @Override
    public String getFormattedMessage(String key, Object[] args)
    {

        // With a value "Found {0} files" and the single argument 3, the result is "Found 3 files".
        return MessageFormat.format(getMessage(key), args);
    }

    // Paths

    @Override
    public String getLocalPath(String pluginRelativePath)
    {
        return getLocalPath(getBundle(), pluginRelativePath);
    }

    @Override
    public String getLocalPath(Bundle bundle, String bundleRelativePath)
    {
        return PluginUtil.getLocalPath(bundle, bundleRelativePath);
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        trace("Plugin " + getPluginId() + " started.");
        // super.start runs first so the bundle is set. AlphaPlugin's constructor must already have
        // run, since the checker comes from its shared instance.
        license = AlphaPlugin.getDefault().getLicenseChecker()
                .checkoutLicense(this);
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // The license stored by start is handed back to the checker before super.stop.
        if (license.isCheckedOut(this))
            AlphaPlugin.getDefault().getLicenseChecker()
                    .checkinLicense(license, this);

        super.stop(context);
    }

    public TimeStormLicense getLicense()
    {
        return license;
    }

    public boolean hasValidLicense()
    {
        // False when start stored no license, or when the checker no longer counts it as checked
        // out to this plug-in.
        if((license != null) && (license.isCheckedOut(this)))
            return true;
        else
            return false;
    }

    @Override
    public boolean isTracing()
    {
        return PluginUtil.isTracing(this);
    }

    @Override
    public boolean isTesting()
    {
        return PluginUtil.isTesting(this);
    }

}
