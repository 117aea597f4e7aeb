/*
 * Opens a console on a chosen target when asked through the console view. A missing valid license
 * shows an error dialog and stops. Otherwise the chooser dialog runs; only OK with a non-null
 * target creates a TargetConsole, adds it to the console manager and brings it to the front.
 */
package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.ui.licensing.LicenseUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;

/**
 * A factory model to create instances of <code>TargetConsole</code>
 */
public class TargetConsoleFactory implements IConsoleFactory {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsoleFactory#openConsole()
     */
    public void openConsole() {
        CommUIPlugin plugin = CommUIPlugin.getDefault();
        if (!plugin.hasValidLicense()) {
            LicenseUI.newLicenseErrorDialog(null,plugin,plugin.getLicense()).open();
            return;
        }
        TargetChooserDialog dialog = new TargetChooserDialog(CommUIPlugin.getDefault().getDefaultShell());
        int returnValue = dialog.open();
        if (returnValue == Dialog.OK) {
            Target target = dialog.getSelectedTarget();
            // OK with no valid name selected ends here without a console.
            if (target == null) {
                return;
            }
            // The constructor already starts connecting on a background thread, so the console is
            // registered and shown while the connection is still being made.
            TargetConsole targetConsole = new TargetConsole(target);
            IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
            consoleManager.addConsoles(new IConsole[] { targetConsole });
            consoleManager.showConsoleView(targetConsole);
        }
    }

}
