package com.obdeto.core.sdk.core;

import com.obdeto.core.data.IDescriptionItem;
import com.obdeto.core.data.IIdItem;
import com.obdeto.core.data.INamedItem;
import com.obdeto.core.data.StringId;

import java.io.File;

// ObdeTo SDK IDL -- IToolchain

/**
 * Parsed toolchain descriptor file that contains system toolchain binary information
 * (including tool paths, type, version, directory location, and 
 * cross-compile prefix); toolchains are specific to target platform architecture (e.g., x86, PPC, ARM, etc.)
 * @see {@link com.obdeto.core.sdk.internal.Toolchain}
 */
public interface IToolchain extends INamedItem, IIdItem, IDescriptionItem
{
	//Toolchain types, must be unique: gui population order is determined by this order
	public static final int NATIVE_TYPE    = 0;
	/**
	 * These values must stay unique. GUI lists order toolchains by them, so renumbering changes
	 * display order. getType returns one of them, and canCreateToolchain and getDestinationDir
	 * take one as input. A descriptor's destination directory is chosen by type (see
	 * TransientToolchainFactory.switchType), so changing a value moves where toolchains of that
	 * type are saved.
	 */
	public static final int TS_TYPE        = 1;
	public static final int USER_TYPE      = 2;  
	public static final int SITE_TYPE      = 3;
	/**
	 * The highest type value. A new type needs its own unique number, and its place in the
	 * sequence decides where it appears in the GUI.
	 */
	public static final int WORKSPACE_TYPE = 4; 

	/** The same types under the names the preference page uses */
	public static final int TYPE_NATIVE                = NATIVE_TYPE;
	public static final int TYPE_OBDETO                = TS_TYPE;
	public static final int TYPE_USER_DESCRIPTIVE      = USER_TYPE;
	public static final int TYPE_TEAM_DESCRIPTIVE      = SITE_TYPE;
	public static final int TYPE_WORKSPACE_DESCRIPTIVE = WORKSPACE_TYPE;

	/** Toolchain id: used for displaying in gui's */
	public StringId getStringId();

	/** Toolchain version, as a string */
	public String getVersion();

	/** Toolchain build version, as a string */
	public String getBuildNumber();

	/**
	 * The XML descriptor file
	 * @return The File of this toolchain's descriptor
	 */
	public File getDescriptorFile();

	/** The toolchain type: one of   the *_TYPE toolchain member variables */
	public int getType();

	/**
	 * The (original) imported directory, or '/usr' for native linux toolchain
	 * @return The file of this toolchain's path
	 */
	public File getPath();

	/**
	 * The (original) imported directory, or "" for native linux toolchain, 
	 * without any resolution to an absolute path 
	 */
	public String getPathString();

	/**
	 * Get the paths to the binaries in the toolchain.  These are the paths where
	 * the binaries can be found (ie. gcc, g++, ar, ld) in the toolchain.
	 * @return the paths to the binaries in the toolchain.
	 */
	public File[] getBinPaths();

	/**
	 * Get the tool associated with the given name.  (ie. getTool(CC) will return
	 * the toolchain tool for gcc)
	 * @param name The name of the component of the toolchain to get
	 * @return The component of the toolchain associated with the given name
	 */
	public ITool getTool(String name);

	/**
	 * Get all the tools associated with this object.
	 * @returns All the tools for this toolchain
	 */
	public ITool[] getTools();

	//could delegate
	/**
	 * Check this toolchain for missing BinAndTools
	 * @return True if there are binaries and tools, false otherwise
	 */
	public boolean exists();

	/**
	 * Return error string on missing tools, if any,
	 * @return a String with all missing tools
	 */
	public String check();

	/**
	 * Get the BSP associated with the given toolchain from the toolchain manager.
	 * @param theMan The manager containing the BSP
	 * @return BSP associated with this toolchain
	 */
	public IBsp getBsp(IToolchainManager theMan);

	/**
	 * Get the cross-compiler prefix of this toolchain.
	 * @return The cross-compiler prefix
	 */
	public String getCrossCmplPrefix();

	/**
	 * Get the cross-compiler prefix of this toolchain as an absolute path.
	 * @return The absolute cross-compiler prefix
	 */
	public String getAbsoluteCrossCmplPrefix();

}  //end interface IToolchain
