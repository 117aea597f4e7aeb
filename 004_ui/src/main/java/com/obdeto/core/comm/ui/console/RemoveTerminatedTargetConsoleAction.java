package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.targets.TargetListener;
import com.obdeto.core.comm.ui.CommUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

/**
 * <p>
 * An action which can remove a target console removed from the console view 
 * after it is explicitly or implicitly closed.
 * </p>
 */
public class RemoveTerminatedTargetConsoleAction extends Action implements TargetListener {

    private TargetConsole targetConsole;

    public RemoveTerminatedTargetConsoleAction(TargetConsole targetConsole) {
        super("Remove Terminated");
        setImageDescriptor(CommUIPlugin.getDefault().getImageDescriptor("icons/remove.gif"));
        setToolTipText("Remove Terminated");
        this.targetConsole = targetConsole;
        targetConsole.getTarget().addListener(this);
        // Starts disabled and is enabled only after a disconnect, the inverse of the Ctrl-C and
        // Terminate actions.
        setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obdeto.core.comm.targets.TargetListener#connected()
     */
    public void connected() {
        setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obdeto.core.comm.targets.TargetListener#disconnected()
     */
    public void disconnected() {
        setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        // Stops listening before removal, so later connection events no longer toggle an action
        // whose console is gone.
        targetConsole.getTarget().removeListener(this);
        // Only this console is removed; the target object itself is not touched here.
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { targetConsole });
    }

}
