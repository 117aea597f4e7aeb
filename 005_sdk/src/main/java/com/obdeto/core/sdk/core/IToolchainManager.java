package com.obdeto.core.sdk.core;

import com.obdeto.core.data.StringId;

import java.io.File;
import java.io.IOException;
import java.util.Map;

// ObdeTo SDK IDL -- IToolchainManager

/**
 * Interface class for toolchain manager
 */
public interface IToolchainManager
{
	/**
	 * SdkPlugin splits refreshList's result on newlines and treats "" as no errors, so refreshList
	 * must separate its messages with "\n".
	 */
	public static final String NATIVE_TOOLCHAIN_ID  = "native";
	public static final String MISSING_TOOLCHAIN_ID = "missing";

	/** 
	 * Update the internal list of installed tools
	 * @return A char-delimited string of error messages
	 */
	public String refreshList();

	/**
	 * Return the toolchain with the specified string id
	 * @param id Required toolchain id
	 */
	public IToolchain getToolchain(StringId id);

	/**
	 * Can this application create a toolchain of the specified type?
	 * @param type One of *_TYPE constants
	 * @return true iff a toolchain of the specified type can be created
	 */
	public boolean canCreateToolchain(int type);

	/**
	 * Give SdkPlugin back a toolchain to be removed.
	 * Don't delete the tool or it's containing files/dirs.
	 * @param toolChain The toolchain to be removed
	 * @return True iff the toolchain was successfully removed. 
	 */
	public boolean removeToolchain(IToolchain toolChain);

	/**
	 * Rename a toolchain
	 * @param tc The toolchain object to rename
	 * @param newId New row id string for the toolchain
	 * @return True iff the toolchain was renamed
	 */
	public boolean changeToolchainId(IMutableToolchain tc, StringId newId);

	/**
	 * Persist a toolchain to disk
	 * @param tc The toolchain object to persist
	 * @throws IOException 
	 */
	public void writeToolchain(IMutableToolchain tc) throws IOException;

	/** Return a mutable map of toolchain id's to their toolchain's */
	public Map getToolchainMap();

	/** Return a mutable map of BSP names to their BSP's */
	public Map getBspNameMap();

	/** Return bsp of this section, null if not found */
	public IBsp getBsp(String bspSection);

	/** @return A list of every toolchain */
	public IToolchain[] getToolchains();

	/** @return A list of every BSP */
	public IBsp[] getBsps();

	/** Return an error message if missing anything, or "" by default */
	public String check();

	/** 
	 * Return a list of toolchain matching in cross compiler prefix, or empty array if no 
	 * matches available.  Toolchains intended to match case-sensitively.
	 */
	public IToolchain[] getMatchingToolchainsByCrossCmplPrefix(String crossCmplPrefix);

	/** Listen for toolchain changes */
	public void addToolchainListener(IToolchainListener listener);

	/** Stop listening for toolchain changes */
	public boolean removeToolchainListener(IToolchainListener listener);

	/** Return directory for saving stuff of the specified type */
	public File getDestinationDir(int type);

}  //end interface IToolchainManager
