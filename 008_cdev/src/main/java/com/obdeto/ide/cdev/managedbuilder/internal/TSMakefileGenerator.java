/*
 * Extends the GNU makefile generator so that each generated makefile starts with a section that
 * names the configuration's toolchain and assigns a variable to each of its tools. Both initialize
 * overloads record the project and configuration, then check that a toolchain can be resolved,
 * before calling the superclass. generateMakefiles and regenerateMakefiles refuse to run when that
 * check failed.
 */
package com.obdeto.ide.cdev.managedbuilder.internal;

import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class TSMakefileGenerator extends GnuMakefileGenerator {
	protected IConfiguration configToBuild;
	/**
	 * Result of checkInitOK, stored at initialization and tested before every makefile generation.
	 */
	protected MultiStatus initStatus;
	protected IProject project;
	
	public void initialize(IProject project, IManagedBuildInfo cdtInfo,
			IProgressMonitor monitor) {
		this.project = project;
		this.configToBuild = cdtInfo.getDefaultConfiguration();
		// checkInitOK reads configToBuild, so the two fields must be set before it runs.
		this.initStatus = this.checkInitOK();
		super.initialize(project, cdtInfo, monitor);
	}

	public void initialize(int buildKind, IConfiguration cfg,
			IBuilder builder, IProgressMonitor monitor) {
		this.project = cfg.getOwner().getProject();
		this.configToBuild = cfg;
		this.initStatus = this.checkInitOK();
		super.initialize(buildKind, cfg, builder, monitor);
	}
	
	/**
	 * Without a toolchain, returns a WARNING MultiStatus that wraps one ERROR child. Since isOK is
	 * false for that status, later generation calls throw it as a CoreException.
	 */
	protected MultiStatus checkInitOK() {
		IToolchain tc;
		try {
			tc = TimeStormCNature.getToolchain(this.configToBuild);
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			tc = null;
		}
		if (tc == null) {
			IStatus error = new Status(IStatus.ERROR, CDevPlugin.getDefault().getPluginId(), -1, 
					"Toolchain for project is missing, project cannot be built", null);
			return new MultiStatus(CDevPlugin.getDefault().getPluginId(), IStatus.WARNING, 
					new IStatus[] { error }, "", null);
		} else {
			return new MultiStatus(CDevPlugin.getDefault().getPluginId(), 
				IStatus.OK, "", null);
		}
	}
	
	public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException {
		if (!initStatus.isOK()) {
			throw new CoreException(this.initStatus);
		}
		return super.generateMakefiles(delta);
	}
	
	public MultiStatus regenerateMakefiles() throws CoreException {
		if (!initStatus.isOK()) {
			throw new CoreException(this.initStatus);
		}
		return super.regenerateMakefiles();
	}

	/**
	 * The toolchain section is appended after the inherited header, followed by a blank line.
	 */
	protected StringBuffer addTopHeader() {
		StringBuffer buffer = super.addTopHeader();
		this.generateToolchainSection(buffer);
		buffer.append("\n");
		return buffer;
	}
	
	protected IToolchain getToolchain() {
		try {
			return TimeStormCNature.getToolchain(this.configToBuild);
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			assert(false);
			return null;
		}
	}
	
	/**
	 * Subclasses can override this to return true, which prefixes each tool assignment with
	 * "export ".
	 */
	protected boolean exportToolchain() {
		return false;
	}
	
	protected void generateToolchainSection(StringBuffer buffer) {
		IToolchain tc = this.getToolchain();
		buffer.append(CDevPlugin.getDefault().getFormattedMessage(
				"TSMakefileGenerator.toolchainHeading", tc.getStringId().getIdString()));
		buffer.append("\n");
		ITool[] tools = tc.getTools();
		String export = exportToolchain() ? "export " : "";
		// Each tool adds one line. For example, a tool of type "CC" produces "CC=" followed by the
		// Unix form of its file's absolute path, or "export CC=..." when exportToolchain is true.
		for (int i = 0; i < tools.length; i++) {
			buffer.append(export);
			buffer.append(tools[i].getType());
			buffer.append("=");
			buffer.append(PathConverter.getUnixPath(tools[i].getToolFile().getAbsolutePath()));
			buffer.append("\n");
		}
	}
}
