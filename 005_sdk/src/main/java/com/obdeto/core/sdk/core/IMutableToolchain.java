package com.obdeto.core.sdk.core;

/**
 * Interface class for toolchains. Contains all the information 
 * parsed from the toolchain file
 */
public interface IMutableToolchain extends IToolchain 
{
	/**
	 * Convenience function to set the Toolchain version
	 *
	 * @param ver The version string to set
	 */
	public void setVersion(String ver);

	/**
	 * Convenience function to set the Toolchain build number
	 *
	 * @param num The build number string
	 */
	public void setBuildNumber(String num);

	/**
	 * Convenience function to set the Toolchain type path
	 *
	 * @param newPath The path to the toolchain
	 */
	public void setPathString(String newPath);

	/** Create a tool inside this toolchain */
	public ITool newTool(String type, String name, String path);

	/** Remove all tools from this toolchain */
	public void removeAllTools();

}  //end interface IMutableToolchain
