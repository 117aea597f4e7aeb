package com.obdeto.core.alpha.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.osgi.framework.Bundle;

/**
 * An extension of the Plugin class for ObdeTo to provide extra functions that
 * are not normally implemented in the super class.
 */
public interface IObdeToPlugin
{
    /**
     * Prefix marking a key that is to be resolved from the plug-in's resource
     * bundle.
     */
    static final String RESOURCE_PREFIX = "%"; //$NON-NLS-1$

    /**
     * Returns the symbolic name of the plug-in's bundle.
     */
    String getPluginId();

    // Logging
    void log(String message);

    /**
     * When no message is given, the exception's own text is used as the message.
     */
    void log(Throwable exception);

    void log(String message, Throwable exception);

    void trace(String message);

    void trace(String message, Throwable exception);

    // Manipulating statuses
    MultiStatus makeMultiStatus(IStatus[] children, String message);

    MultiStatus makeMultiStatus(int code, IStatus[] children, String message);

    MultiStatus makeMultiStatus(int code, String message);

    /**
     * Returns one operand unchanged if the other is OK, and may add into an existing MultiStatus
     * instead of creating a new one.
     */
    IStatus merge(IStatus status1, IStatus status2, int multiCode,
            String multiMessage);

    IStatus merge(IStatus status1, IStatus status2, String multiMessage);

    /**
     * A CoreException passed in is returned as is, and the message is then ignored.
     */
    CoreException makeCoreException(String message, Throwable exception);

    IStatus makeStatus(int severity, String message);

    /**
     * The status gets severity ERROR and code 0.
     */
    IStatus makeStatus(Throwable exception);

    IStatus makeStatus(int severity, String message, Throwable exception);

    IStatus makeStatus(int severity, int code, String message, Throwable exception);

    // Localization

    /**
     * Get message from property file based on key. No formatting is done on
     * string
     */
    String getMessage(String key);

    /**
     * Get message from property file based on key and substitute argument using
     * {@link java.text.MessageFormat}
     */
    String getFormattedMessage(String key, Object arg);

    /**
     * Get message from property file based on key and substitute argument using
     * {@link java.text.MessageFormat}
     */
    String getFormattedMessage(String key, Object[] args);

    /**
     * Returns null when the bundle does not resolve to a local file or when resolving fails.
     */
    String getLocalPath(String pluginRelativePath);

    String getLocalPath(Bundle bundle, String bundleRelativePath);

    /** Returns true if this plug-in is in trace mode */
    boolean isTracing();

    /** Returns true if running under a JUnit or Eclipse test application */
    boolean isTesting();
}
