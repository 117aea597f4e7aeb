package com.obdeto.core.sdk.internal;

import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IBsp;
import com.obdeto.core.sdk.core.IIniFileSection;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;

import java.io.File;

import org.eclipse.core.runtime.Path;

/**
 * An implementation of the IBsp interface.
 */
public class Bsp implements IBsp {

	private static final String TAG_BSP = "bsp";
	private IIniFileSection section; // BSP section of the ini file
	private String toolsDir;
	private String rfsPath;
	private String kernelSrcPath;

	/**
	 * Constructor
	 */
	public Bsp(IIniFileSection inifileSection, String tools) {
		section = inifileSection;
		// The native form is computed once so getToolchain can compare it with each toolchain path
		// by plain string equality. A null tools directory stays null, and then getToolchain finds
		// no match.
		toolsDir = (tools == null) ? null : PathConverter.getNativePath(tools);
	}

	/**
	 * Return the value corresponding to the given name. <br>
	 * This method is case-sensitive.
	 */
	public String getAttribute(String name) {
		// With IniFileSection, getValue returns null for a missing name, so the name must exist.
		// Check hasAttribute first when it may be absent.
		return section.getValue(name).getValue();
	}

	/**
	 * Return an assigned toolchain object for this BSP.
	 */
	public IToolchain getToolchain(IToolchainManager tc_manager) {
		/*
		 * Use the plugin's toolchain manager if none is given.
		 */
		if (tc_manager == null) {
			tc_manager = SdkPlugin.getToolchainManager();
		}

		// The first toolchain whose path text equals toolsDir exactly wins. The paths are not
		// normalised, so a trailing separator or a different letter case means no match and null.
		IToolchain tcs[] = tc_manager.getToolchains();
		String s = null;
		for (int i = 0; i < tcs.length; i++) {
			s = tcs[i].getPath().toString();
			if (s.equals(toolsDir))
				return tcs[i];
		}
		return null;
	}

	/**
	 * Return <code>true</code> if the attribute represented by the given name
	 * exists otherwise <code>false</code>.
	 */
	public boolean hasAttribute(String name) {
		return section.hasValue(name);
	}

	public String getName() {
		return section.getValue(TAG_BSP).getValue();
	}

	public Object getId() {
		// The identity is the section's id, not the BSP name, so equals and hashCode follow the
		// section id.
		return section.getName();
	}

	public void setId(Object newId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public void setName(String name) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object compareTo) {
		if (compareTo == this)
			return true;
		if (!(compareTo instanceof IBsp))
			return false;
		// Equality holds against any IBsp whose id is equal, not only against other Bsp objects.
		return getId().equals(((IBsp) compareTo).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	/**
	 * @return the rfsPath
	 */
	public String getRFSPath() {
		return rfsPath;
	}

	/**
	 * @param path
	 *            the rfsPath to set
	 */
	public void setRFSPath(String path) {
		rfsPath = path;
	}

	/**
	 * @return the kernelSrcPath - path to the kernel source directory in the
	 *         lsp
	 */
	public String getKernelSourcePath() {
		return kernelSrcPath;
	}

	/**
	 * @param path
	 *            the Unix path to the kernel source directory
	 */
	public void setRawKernelSourcePath(String path) {
		// A null or non-Unix path also clears any kernel source path set earlier.
		if (path == null || !PathConverter.isValidUnixPath(path)) {
			kernelSrcPath = null;
			return;
		}

		// check whether the kernel sources are in a 'kernel' subdirectory
		kernelSrcPath = PathConverter.getNativePath(path);
		// A "kernel" subdirectory is used only when that subdirectory is itself a kernel source
		// directory. Otherwise the given path is kept as it is.
		if (!SdkPlugin.isKernelSrcDir(kernelSrcPath)) {
			String testPath = kernelSrcPath + File.separator + "kernel"; //$NON-NLS-1$
			if (SdkPlugin.isKernelSrcDir(testPath)) {
				kernelSrcPath = testPath;
			}
		}

	}

	@Override
	public String getModulesDirPath() {
		String modulePath = null;
		// "release" and "kernel" are read before rfsPath is checked, so both must exist even when
		// the result is null.
		String release = getAttribute("release"); //$NON-NLS-1$
		String kernelStr = new Path(getAttribute("kernel")).lastSegment(); //$NON-NLS-1$
		// A mismatch is only printed; the path is still built.
		if (!kernelStr.endsWith(release)) {
			System.out.println("Unexpected kernel directory: " + kernelStr); //$NON-NLS-1$
		}

		if (rfsPath == null)
			return null;

		String path = rfsPath + "/lib/modules/"; //$NON-NLS-1$
		String build = getAttribute("build"); //$NON-NLS-1$
		modulePath = path + kernelStr + "." + build + "/"; //$NON-NLS-1$ //$NON-NLS-2$

		return modulePath;
	}

	/**
	 * @return the native path of the BSP tools directory
	 */
	public String getToolsDir() {
		return toolsDir;
	}

}
