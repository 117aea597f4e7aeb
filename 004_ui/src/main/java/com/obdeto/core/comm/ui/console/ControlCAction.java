package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.targets.TargetListener;
import com.obdeto.core.comm.ui.CommUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * <p>
 * An action which can send an ascii value 3 (ctrl-c) to the target
 * </p>
 */
public class ControlCAction extends Action implements TargetListener {

    private TargetConsole targetConsole;

    public ControlCAction(TargetConsole targetConsole) {
        super("SIGINT (^C)");
        setImageDescriptor(CommUIPlugin.getDefault().getImageDescriptor("icons/ctrlc.gif"));
        
        setToolTipText("SIGINT (^C) - Stop the currently running process on target");
        this.targetConsole = targetConsole;
        // Listening for connection events keeps the action enabled only while the target is
        // connected; it starts disabled.
        targetConsole.getTarget().addListener(this);
        setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        try {
            // Writes the single byte 3, the ASCII end-of-text code a terminal sends for Ctrl-C.
            targetConsole.getTarget().getOutputStream().write(new byte[] { 3 });
            targetConsole.getTarget().getOutputStream().flush();
        } catch (Exception e) {
            // A failed write is shown; the action stays enabled.
            MessageDialog.openError(null, "SIGINT (^C)", e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obdeto.core.comm.targets.TargetListener#connected()
     */
    public void connected() {
        setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obdeto.core.comm.targets.TargetListener#disconnected()
     */
    public void disconnected() {
        setEnabled(false);
    }
}
