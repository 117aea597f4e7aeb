/*
 * Extends the default GCC dependency calculator and changes only how dependency information is
 * produced for a source file, handing every request to a TSGCCDependencyCalculatorCommands object.
 */
package com.obdeto.ide.cdev.managedbuilder.internal;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class TSGCCDependencyCalculator extends DefaultGCCDependencyCalculator2 implements IManagedDependencyGenerator2 {

	public IManagedDependencyInfo getDependencySourceInfo(IPath source, IResource resource,
			IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		// The five arguments are passed through unchanged, so a new commands object is created for
		// each source file the build asks about.
		return new TSGCCDependencyCalculatorCommands(source, resource, buildContext, tool, topBuildDirectory);
	}

}
