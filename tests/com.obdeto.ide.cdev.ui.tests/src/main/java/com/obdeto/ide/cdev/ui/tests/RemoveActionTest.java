/*
 * Checks that the remove action is contributed to the Debug view, then drives it against a real
 * launch. A launch with a live external process is added to the launch manager, and the delegate
 * is initialised with a plain JFace action and the shown Debug view. Selection and run happen on
 * the display thread through UI.sync. While the process runs, the action must stay disabled and
 * the launch must remain. After the process is terminated, the selection is sent again, the action
 * must then be enabled, and run must take the launch out of the manager.
 */
package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeto.ide.cdev.ui.actions.RemoveAction;

import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** J33: the Debug view's remove action removes a launch that can no longer be terminated. */
public class RemoveActionTest
{
    @Test
    public void removesTerminatedLaunchOnly() throws Exception
    {
        // registered on the Debug view
        boolean registered = false;
        // The target id is read from the outer contribution element and the class from its child
        // action. Because of |=, one matching pair anywhere among all contributions is enough.
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.viewActions"))
            for (IConfigurationElement a : e.getChildren("action"))
                registered |= "org.eclipse.debug.ui.DebugView".equals(e.getAttribute("targetID"))
                        && RemoveAction.class.getName().equals(a.getAttribute("class"));
        assertTrue(registered);

        final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        // Run mode with no configuration and no source locator; adding it to the manager is what
        // lets getLaunches report it below.
        final Launch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
        manager.addLaunch(launch);
        // The external process sleeps for 60 s, so it is still alive during the first checks;
        // newProcess attaches it to the launch.
        IProcess process = DebugPlugin.newProcess(launch, Runtime.getRuntime().exec(new String[] { "sleep", "60" }), "sleep");

        final RemoveAction delegate = new RemoveAction();
        // Action is abstract, hence the empty subclass; the delegate writes its enabled state,
        // which the asserts read.
        final Action action = new Action() {};
        delegate.init(action);
        // showView and the delegate calls need the display thread; run is called while the process
        // lives to show it leaves the launch in place.
        UI.sync(() -> {
            delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView(IDebugUIConstants.ID_DEBUG_VIEW));
            delegate.selectionChanged(action, new StructuredSelection(launch));
            delegate.run(action);
        });
        // still running: the action stays disabled and the launch stays
        assertFalse(action.isEnabled());
        assertTrue(Arrays.asList(manager.getLaunches()).contains(launch));

        // The selection is sent again after terminate so the delegate can re-evaluate the launch
        // before enablement is checked.
        process.terminate();
        UI.sync(() -> {
            delegate.selectionChanged(action, new StructuredSelection(launch));
            assertTrue(action.isEnabled());
            delegate.run(action);
        });
        assertFalse(Arrays.asList(manager.getLaunches()).contains(launch));
    }
}
