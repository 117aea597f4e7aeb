package com.obdeto.core.comm.ui.console;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * <p>
 * The console page participant for a target console. This can be subclassed to
 * react to console lifecycle methods or access the pointers to the console or
 * console page
 * </p>
 */
public class TargetConsolePageParticipant implements IConsolePageParticipant {

    /**
     * The action that help terminate a running console
     */
    private TargetConsoleTerminateAction terminateAction;

    /**
     * The action that removes the console once it is terminated
     */
    private RemoveTerminatedTargetConsoleAction removeTerminatedTargetConsoleAction;

    /**
     * The action that sends ctrl-c to the target
     */
    private ControlCAction controlCAction;

    /**
     * Pointer to the console associated with this page
     */
    private TargetConsole targetConsole;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsolePageParticipant#init(org.eclipse.ui.part.IPageBookViewPage,
     *      org.eclipse.ui.console.IConsole)
     */
    public void init(IPageBookViewPage page, IConsole console) {
        // The cast assumes this participant is only registered for TargetConsole pages; any other
        // console would throw ClassCastException here.
        this.targetConsole = (TargetConsole) console;
        // Every page gets its own actions, and each one registers itself as a listener on the
        // target in its constructor.
        this.terminateAction = new TargetConsoleTerminateAction((TargetConsole) console);
        this.removeTerminatedTargetConsoleAction = new RemoveTerminatedTargetConsoleAction(targetConsole);
        this.controlCAction = new ControlCAction(targetConsole);
        IActionBars bars = page.getSite().getActionBars();
        // The toolbar order is Ctrl-C, Terminate, Remove Terminated, all appended to the launch
        // group.
        bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP,controlCAction);
        bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP,terminateAction);
        bars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP,removeTerminatedTargetConsoleAction);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsolePageParticipant#activated()
     */
    public void activated() {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsolePageParticipant#deactivated()
     */
    public void deactivated() {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsolePageParticipant#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        // No adapters are provided for this participant.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.console.IConsolePageParticipant#dispose()
     */
    public void dispose() {
    }

}
