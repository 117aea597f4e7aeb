package com.obdeto.ide.cdev.tests;

import com.obdeto.ide.cdev.launch.ITSLaunchExtensionDelegate;
import com.obdeto.ide.cdev.launch.ITargetCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A launch extension delegate (contributed by this bundle's plugin.xml) that records its calls;
 * before the run it asks the target for its working directory.
 */
public class RecordingLaunchExtension implements ITSLaunchExtensionDelegate
{
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public void init(ILaunchConfiguration configuration, ILaunch launch)
    {
        calls.add("init " + configuration.getName());
    }

    public void preRun(ITargetCallback callback) throws Exception
    {
        callback.clear();
        callback.getTarget().send("pwd\n");
        callback.waitForPrompt();
        calls.add("preRun " + callback.getBuffer().contains("/home"));
    }

    public void postRun(ITargetCallback callback)
    {
        calls.add("postRun");
    }

    public void preDebug(ICDISession session)
    {
        calls.add("preDebug " + session.getTargets().length);
    }
}
