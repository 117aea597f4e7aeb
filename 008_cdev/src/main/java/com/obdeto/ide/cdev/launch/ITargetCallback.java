package com.obdeto.ide.cdev.launch;

import com.obdeto.core.comm.targets.Target;

/**
 * What a launch extension delegate gets around the run of the program: the connected target and
 * the target's output since the last clear().
 */
public interface ITargetCallback {

    /** Forgets the output received so far */
    public void clear();

    /** Waits for the target's prompt within the execution timeout */
    public void waitForPrompt() throws Exception;

    /** Waits for the target's prompt; millis of zero or less means no time limit */
    public void waitForPrompt(long millis) throws Exception;

    /** Waits for output matching the regular expression within the execution timeout */
    public void waitForString(String regex) throws Exception;

    public Target getTarget();

    /** The output received since the last clear() */
    public String getBuffer();
}
