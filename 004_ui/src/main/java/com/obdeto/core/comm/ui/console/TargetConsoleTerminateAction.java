package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.targets.TargetListener;
import com.obdeto.core.comm.ui.CommUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * <p>
 * Initiates termination of the target connection
 * </p>
 */
public class TargetConsoleTerminateAction extends Action implements TargetListener{

    private TargetConsole targetConsole; 
    
    /**
     * <p>Constructor </p>
     * 
     * @param targetConsole The <code>TargetConsole</code> associated with this action
     */
    public TargetConsoleTerminateAction(TargetConsole targetConsole) {
        super("Terminate");
        setImageDescriptor(CommUIPlugin.getDefault().getImageDescriptor("icons/terminate.gif"));
        setToolTipText("Terminate");
        this.targetConsole = targetConsole;
        targetConsole.getTarget().addListener(this);
        // Disabled until the target reports a connection.
        setEnabled(false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        try {
            // Disconnects first, then stops listening. If disconnect throws, the listener stays
            // registered and the error is shown.
            targetConsole.disconnect();
            targetConsole.getTarget().removeListener(this);
        } catch (Exception e) {
            MessageDialog.openError(null, "Terminate", e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see com.obdeto.core.comm.targets.TargetListener#connected()
     */
    public void connected() {
        setEnabled(true);
    }

    /* (non-Javadoc)
     * @see com.obdeto.core.comm.targets.TargetListener#disconnected()
     */
    public void disconnected() {
        // Disabled once the target reports a disconnect.
        setEnabled(false);
    }

}
