package com.obdeto.core.sdk.core;

import com.obdeto.core.data.IIdItem;
import com.obdeto.core.data.INamedItem;

// ObdeTo SDK IDL -- IBsp

/**
 * Interface class for BSP files. Contains attributes parsed from the BSP file.
 */
public interface IBsp extends INamedItem, IIdItem
{
	/**
	 * @return This BSP's name
	 */
	public String getName();

	/**
	 * @return This BSP's id
	 */
	public Object getId();

	/**
	 * Determines if the specified BSP attribute exists.
	 * 
	 * @p name BSP attribute name
	 * @return <code>true</code> if the attribute exists,
	 * otherwise <code>false</code>
	 */
	public boolean hasAttribute(String name);

	/**
	 * Retrieves the value of the specified BSP attribute.
	 * 
	 * @p name The name of the BSP attribute
	 * @return The value for the BSP attribute.
	 */
	public String getAttribute(String name);

	/**
	 * Returns the toolchain needed to build this BSP.
	 * @p manager An IToolchainManager instance which contains all the Toolchain files which ObdeTo Workbench knows about
	 * @return The toolchain object which matches the BSP
	 */
	public IToolchain getToolchain(IToolchainManager manager);

	/**
	 * Retrieves the path to the RFS (root file system) package source archive, 
	 * specified in the BSP.
	 * 
	 * @return Zip file containing the RFS source archive.
	 */
	public String getRFSPath();

	/**
	 * Retrieves the path name of the directory containing the modules directory containing the kernel modules. 
	 * 
	 * @return path name of module dir
	 */
	public String getModulesDirPath();

	/**
	 * Retrieves the path to the Kernel Source Directory.
	 * return Returns the kernel source directory contained in the BSP.
	 */
	public String getKernelSourcePath();

}  //end interface IBsp
