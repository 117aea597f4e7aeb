package com.obdeto.core.sdk.core;

import com.obdeto.core.data.INamedItem;

import java.io.File;

/**
 * Interface class for tools. Contains all the information 
 * parsed from the tool file
 */
public interface ITool extends INamedItem
{
	//TODO: these should all be IToolTypes
	public static final String AR      = "AR";       //the archiver

	/**
	 * Each constant is a key for IToolchain.getTool(name). Per that method's doc, getTool(CC)
	 * returns the toolchain's gcc. Changing a string breaks lookups of tools stored under the old
	 * key.
	 */
	public static final String AS      = "AS";       //the assembler

	public static final String CC      = "CC";

	public static final String CXX     = "CXX";

	public static final String CPP     = "CPP";

	public static final String LD      = "LD";       //the linker

	public static final String NM      = "NM";

	public static final String RANLIB  = "RANLIB"; 

	public static final String OBJCOPY = "OBJCOPY"; 

	public static final String OBJDUMP = "OBJDUMP"; 

	public static final String STRIP   = "STRIP";

	public static final String DEBUGGER = "DEBUGGER";

	public static final String CXXFILT = "CXXFILT";

	public static final String ADDR2LINE = "ADDR2LINE";


	public String getType();

	public String getPath();

	/** @return tool name */
	public String getName();

	public File getToolFile();

	/** Get the default parameters for this tool */
	public IToolParameter[] getDefaultParameters();

	/** Get the required parameters for this tool */
	public IToolParameter[] getRequiredParameters();

	/**
	 * A toolchain reports itself complete only if its tools pass these checks.
	 */
	public boolean exists();

	public String check();

}  //end interface ITool
