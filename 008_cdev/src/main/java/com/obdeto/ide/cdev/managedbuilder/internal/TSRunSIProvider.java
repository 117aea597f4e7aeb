/*
 * Scanner-discovery provider that runs the inherited GCC specs setup, then replaces the compile
 * command with the CC tool of the toolchain from the project's default configuration. A missing
 * toolchain or a BuildException makes initialization report false.
 */
package com.obdeto.ide.cdev.managedbuilder.internal;

import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;

import org.eclipse.cdt.make.internal.core.scannerconfig2.GCCSpecsRunSIProvider;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class TSRunSIProvider extends GCCSpecsRunSIProvider {
	@Override
	protected boolean initialize() {
		// The superclass setup runs first, and its result is returned only when the toolchain
		// lookup succeeds.
		boolean ret = super.initialize();

		try {
			IProject project = resource.getProject();
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
			IToolchain tc = TimeStormCNature.getToolchain(info.getDefaultConfiguration());
			if (tc == null) {
				return false;
			}
			// Overwrites the compile command chosen by the superclass with the absolute path of
			// the toolchain's "CC" tool file.
			fCompileCommand = new Path(tc.getTool("CC").getToolFile().getAbsolutePath());
		
			return ret;
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			return false;
		}
	}

}
