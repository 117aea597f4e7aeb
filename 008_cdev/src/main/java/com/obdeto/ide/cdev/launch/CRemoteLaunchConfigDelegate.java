package com.obdeto.ide.cdev.launch;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.ide.cdev.CDevPlugin;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Delegate of the launch configuration type com.obdeto.ide.cdev.ui.launch.launchConfigDelegate:
 * runs (or, under gdbserver, debugs) a program on a registered target.
 */
public class CRemoteLaunchConfigDelegate extends AbstractCLaunchDelegate {

    /**
     * Downloads the configuration's files to the target it names, connects to the target and
     * starts a RemoteCProcess as the launch's first process; that process runs the program, and
     * in debug mode hands it to the debugger.
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
            IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        String targetName = configuration.getAttribute(LaunchConstants.ATTR_TARGET_ID, "");
        // A copy of the registered target, so that the launch has its own connection.
        Target target = TargetsModel.getModel().getNewTarget(targetName);
        if (target == null) {
            abort("Target \"" + targetName + "\" does not exist", null, 0);
        }
        try {
            target.addProgressMonitor(monitor);
            target.initDownload();
            target.download(CLaunchUtil.getDownloadFiles(configuration));
            target.closeDownload();
            target.connect();
        }
        catch (Exception ex) {
            abort("Cannot prepare target \"" + targetName + "\": " + ex.getMessage(), ex, 0);
        }
        RemoteCProcess process;
        try {
            process = new RemoteCProcess(configuration, launch, this, target);
        }
        catch (Exception ex) {
            abort(ex.getMessage(), ex, 0);
            return;
        }
        DebugPlugin.newProcess(launch, process, renderProcessLabel(getProgramName(configuration)));
        process.start();
    }

    protected String getPluginID() {
        return CDevPlugin.PLUGIN_ID;
    }
}
