package com.obdeto.ide.cdev.ui.actions;

import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.internal.ui.actions.AbstractDebugActionDelegate;

/**
 * A delegate intended to clean-up debug elements from the Debug View.
 */
public class RemoveAction extends AbstractDebugActionDelegate {
	
	/**
	 * Removes the launch from the launch manager if it can no longer be
	 * terminated.
	 * 
	 * @see org.eclipse.debug.internal.ui.actions.AbstractDebugActionDelegate#doAction(java.lang.Object)
	 */
	protected void doAction(Object element) throws DebugException {
		// Only launches that cannot be terminated are removed from the manager
		List removed = new ArrayList();
		// Only a Launch is handled, so the list holds at most one entry; any other element is
		// ignored.
		if (element instanceof Launch) {
			Launch launch = (Launch)element;
			// Launches that can still be terminated are kept, and the manager is not called.
			if (!launch.canTerminate()) {
				removed.add(launch);
			}
			
			if (!removed.isEmpty()) {
				ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
				// removeLaunches takes an array, so the list is converted even for a single
				// launch.
				manager.removeLaunches((ILaunch[]) removed.toArray(new ILaunch[removed.size()]));
			}
		}
	}
	
	/**
	 * Return true if the element is a launch that can no longer be terminated.
	 */
	protected boolean isEnabledFor(Object object) {
		// Keep this test identical to the one in doAction, so the action is enabled only when it
		// would remove something.
		if (object instanceof Launch) {
			Launch launch = (Launch)object;
			if (!launch.canTerminate()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see org.eclipse.debug.internal.ui.actions.AbstractDebugActionDelegate#getStatusMessage()
	 */
	protected String getStatusMessage() {
		// The status and dialog texts are looked up by key in the plugin's message resources.
		return CDevUIPlugin.getDefault().getMessage("RemoveAction.Exceptions_occurred_attempting_to_remove");
	}

	/**
	 * @see org.eclipse.debug.internal.ui.actions.AbstractDebugActionDelegate#getErrorDialogMessage()
	 */
	protected String getErrorDialogMessage() {
		return CDevUIPlugin.getDefault().getMessage("RemoveAction.Remove_failed");
	}

	/**
	 * @see org.eclipse.debug.internal.ui.actions.AbstractDebugActionDelegate#getErrorDialogTitle()
	 */
	protected String getErrorDialogTitle() {
		return CDevUIPlugin.getDefault().getMessage("RemoveAction.Remove");
	}
}
