package com.obdeto.ide.cdev.managedbuilder.internal;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2Commands;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * The per-source dependency commands of TSGCCDependencyCalculator: the cross gcc writes the
 * dependency file while it compiles, as the GNU tools do.
 */
public class TSGCCDependencyCalculatorCommands extends DefaultGCCDependencyCalculator2Commands {

	public TSGCCDependencyCalculatorCommands(IPath source, IResource resource,
			IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		super(source, resource, buildContext, tool, topBuildDirectory);
	}

}
