/*
 * Supplies three configuration-level build macros, Toolchain, Kernel and RFS, whose values are
 * computed from the project's toolchain, its BSP or, for LKM projects, the project's kernel
 * directory. getMacro and getMacros first run an applicability check for each macro against the
 * configuration, and create a macro object only when that check passes. Each macro object keeps
 * the configuration it was made for and computes its string value only when asked, so its value
 * reflects the toolchain state at that moment. A BuildException during an applicability check is
 * logged and the macro is left out. During value computation it is rethrown as a
 * BuildMacroException.
 */
package com.obdeto.ide.cdev.managedbuilder.internal;

import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IBsp;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class TSMacroSupplier implements IConfigurationBuildMacroSupplier {
	/**
	 * These constant names are the exact, case-sensitive names matched by getMacro.
	 */
	public static final String TOOLCHAIN_MACRO = "Toolchain";
	public static final String KERNEL_MACRO = "Kernel";
	public static final String RFS_MACRO = "RFS";
	
	/**
	 * Shared base for the three macros. It stores the name and configuration, and resolves the
	 * project through the configuration's owner. Subclasses supply only getStringValue and
	 * getValueType.
	 */
	private static abstract class ABuildMacro implements IBuildMacro {
		private IConfiguration cdtConfig;
		private String name;
		
		public ABuildMacro(String name, IConfiguration cdtConfig) {
			this.name = name;
			this.cdtConfig = cdtConfig;
		}
		public String getName() {
			return name;
		}

		public int getMacroValueType() {
			return 5;
		}
		/**
		 * Every macro here has a single string value, so the list form always returns null.
		 */
		public String[] getStringListValue() throws BuildMacroException {
			return null;
		}
		
		protected IProject getResource() {
			return cdtConfig.getOwner().getProject();
		}
		protected IConfiguration getConfiguration() {
			return cdtConfig;
		}
		
	}
	
	private static class KernelBuildMacro extends ABuildMacro {
		public KernelBuildMacro(IConfiguration config) {
			super(KERNEL_MACRO, config);
		}
		public String getStringValue() throws BuildMacroException {
			// Support both LKM and embedded toolchain projects:
			if (TimeStormCNature.isLKMProject(this.getResource())) {
				try {
					return TimeStormCNature.getKernelDir(this.getResource());
				} catch (CoreException e) {
					// The CoreException's status is carried over unchanged, so the build reports
					// the original error.
					throw new BuildMacroException(e.getStatus());
				}
			} else {
				try {
					IToolchain tc = TimeStormCNature.getToolchain(this.getConfiguration());
					IBsp bsp = getBsp(tc);
					// For non-LKM projects, kernelApplicable lets this macro be created only when
					// a BSP was found. A null here therefore means the lookup result has changed
					// since creation. With assertions disabled, the macro value becomes null.
					if (bsp == null) {
						assert(false);
						return null;
					}
					return bsp.getKernelSourcePath();
				} catch (BuildException e) {
					throw new BuildMacroException(CDevPlugin.getDefault().makeStatus(e));
				}
			}
		}
		public int getValueType() {
			return 0;
		}		
	}
	
	private static class ToolchainBuildMacro extends ABuildMacro {
		public ToolchainBuildMacro(IConfiguration config) {
			super(TOOLCHAIN_MACRO, config);
		}
		
		public String getStringValue() throws BuildMacroException {
			try {
				IToolchain tc = TimeStormCNature.getToolchain(this.getConfiguration());
				// Mirrors the type test in toolchainApplicable, which only admits native and TS
				// toolchains.
				assert(tc.getType() == IToolchain.TS_TYPE 
						|| tc.getType() == IToolchain.NATIVE_TYPE);
				return tc.getPath().getAbsolutePath();
			} catch (BuildException e) {
				throw new BuildMacroException(CDevPlugin.getDefault().makeStatus(e));
			}
		}
		public int getValueType() {
			return 0;
		}
	}
	
	private static class RfsBuildMacro extends ABuildMacro {
		public RfsBuildMacro(IConfiguration config) {
			super(RFS_MACRO, config);
		}
		
		public String getStringValue() throws BuildMacroException {
			try {
				IToolchain tc = TimeStormCNature.getToolchain(this.getConfiguration());
				IBsp bsp = getBsp(tc);
				if (bsp == null) {
					assert(false);
					return null;
				}
				String rfsPath = bsp.getRFSPath();
				// A path accepted as a valid Unix path is converted to the native form. Any other
				// value is traced and returned as it is, so the macro still gets a value.
				if (PathConverter.isValidUnixPath(rfsPath)) {
					return PathConverter.getNativePath(rfsPath);
				} else {
					CDevPlugin.getDefault().trace("Invalid rfs path");
					return rfsPath;
				}
			} catch (BuildException e) {
				throw new BuildMacroException(CDevPlugin.getDefault().makeStatus(e));
			}
		}
		public int getValueType() {
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier#getMacro(java.lang.String, org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider)
	 */
	public IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider) {
		// A name other than the three constants, or a macro whose applicability check fails, falls
		// through to the null return.
		if (macroName.equals(TOOLCHAIN_MACRO)) {
			if (toolchainApplicable(configuration)) {
				return new ToolchainBuildMacro(configuration);
			}
		} else if (macroName.equals(KERNEL_MACRO)) {
			if (kernelApplicable(configuration)) {
				return new KernelBuildMacro(configuration);
			}
		} else if (macroName.equals(RFS_MACRO)) {
			if (rfsApplicable(configuration)) {
				return new RfsBuildMacro(configuration);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier#getMacros(org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider)
	 */
	public IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider) {
		// At most three macros can be added, in the fixed order Toolchain, Kernel, RFS. If no
		// check passes, an empty array is returned.
		ArrayList ret = new ArrayList(3);
		if (toolchainApplicable(configuration)) {
			ret.add(new ToolchainBuildMacro(configuration));
		}
		if (kernelApplicable(configuration)) {
			ret.add(new KernelBuildMacro(configuration));
		}
		if (rfsApplicable(configuration)) {
			ret.add(new RfsBuildMacro(configuration));
		}
		return (IBuildMacro[])ret.toArray(new IBuildMacro[ret.size()]);
	}
	
	/**
	 * True only for a toolchain of native or TS type. A missing toolchain or a logged
	 * BuildException both give false.
	 */
	private boolean toolchainApplicable(IConfiguration config) {
		try {
			IToolchain tc = TimeStormCNature.getToolchain(config);
			if (tc == null) {
				return false;
			}
			if (tc.getType() != IToolchain.NATIVE_TYPE && tc.getType() != IToolchain.TS_TYPE) {
				return false;
			}
			return true;
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			return false;
		}
	}
	
	private boolean kernelApplicable(IConfiguration config) {
		try {
			// The LKM test comes first, so an LKM project gets the Kernel macro even when it has
			// no toolchain.
			if (TimeStormCNature.isLKMProject(config.getOwner().getProject())) {
				return true;
			}
			IToolchain tc = TimeStormCNature.getToolchain(config);
			if (tc == null) {
				return false;
			}
			if (getBsp(tc) != null) {
				return true;
			}
			return false;
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			return false;
		}
	}
	
	/**
	 * Requires the whole chain: a toolchain, its BSP and a non-null RFS path. If any link is
	 * missing, the RFS macro is omitted.
	 */
	private boolean rfsApplicable(IConfiguration config) {
		try {
			IToolchain tc = TimeStormCNature.getToolchain(config);
			if (tc == null) {
				return false;
			}
			IBsp bsp = getBsp(tc);
			if (bsp == null) {
				return false;
			}
			if (bsp.getRFSPath() != null) {
				return true;
			}
			return false;
		} catch (BuildException e) {
			CDevPlugin.getDefault().log(e);
			return false;
		}
	}
	
	/**
	 * Every BSP lookup in this class goes through the SDK plugin's toolchain manager.
	 */
	private static IBsp getBsp(IToolchain tc) {
		return tc.getBsp(SdkPlugin.getToolchainManager());
	}
}
