package com.obdeto.core.alpha;

import com.obdeto.core.alpha.core.ObdeToPlugin;
import com.obdeto.core.alpha.licensing.LicenseChecker;
import com.obdeto.core.alpha.licensing.SimpleLicenseChecker;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;

/**
 * Plugin providing a base to other plugins.
 */
public final class AlphaPlugin extends ObdeToPlugin implements IStartup
{
    /**
     * Debug option that keeps the handlers of Java's java.util.logging root
     * logger. If not enabled, those handlers are removed on start.
     */
    static private final String JAVA_LOGGING = "com.obdeto.core.alpha/java_Logger_Enabled"; //$NON-NLS-1$

    // The shared instance.
    private static AlphaPlugin fPlugin;

    // License checker used by all ObdeTo plugins
    private LicenseChecker licenseChecker;

    /**
     * The constructor.
     */
    public AlphaPlugin()
    {
        // The constructor stores itself as the shared instance, so getDefault returns null until
        // the platform has constructed this plug-in.
        fPlugin = this;
        licenseChecker = new SimpleLicenseChecker();
    }

    /**
     * Returns the shared instance.
     */
    public static AlphaPlugin getDefault()
    {
        return fPlugin;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Boolean.valueOf gives false for an unset (null) option, so the root logger's handlers
        // are removed unless the option is set to "true".
        if (!Boolean.valueOf(Platform.getDebugOption(JAVA_LOGGING)))
        {
            Logger logger = LogManager.getLogManager().getLogger("");
            // getHandlers returns an array, so removing handlers inside this loop does not disturb
            // the iteration.
            for (Handler handler: logger.getHandlers())
                logger.removeHandler(handler);
        }
    }

    /** Empty method from the IStartUp interface */
    public void earlyStartup()
    {
    }

    /**
     * Every ObdeTo plug-in fetches this checker through getDefault in its start, so this plug-in
     * must already be constructed by then.
     */
    public LicenseChecker getLicenseChecker()
    {
        return licenseChecker;
    }

}
