/*
 * Describes one command-line flag as prefix, parameter, separator and argument, which
 * ToolParameter.toString joins in that order.
 */
package com.obdeto.core.sdk.core;

/**
 * Manages the command-line arguments for a tool 
 */
public interface IToolParameter
{
	//helper constants
	public static final String PREFIX_NONE    = "";
	public static final String PREFIX_DASH    = "-";
	public static final String PREFIX_GNU     = "--";
	public static final String PREFIX_FWDSLASH= "/";
	public static final String PREFIX_BCKSLASH= "\\";	  
	public static final String PREFIX_DEFAULT = PREFIX_DASH;
	public static final String ARGSEP_NONE    = "";
	/**
	 * With PREFIX_DASH, parameter "o", ARGSEP_SPACE and argument "out" the flag is "-o out"; with
	 * the default empty separator, "I" and "inc" give "-Iinc".
	 */
	public static final String ARGSEP_SPACE   = " ";
	public static final String ARGSEP_EQUALS  = "=";
	public static final String ARGSEP_COMMA   = ",";
	public static final String ARGSEP_DEFAULT = ARGSEP_NONE;

	String getName();

	void setName(String name);

	String getPrefix();
	void setPrefix(String prefix);

	String getParameter();

	void setParameter(String param);

	String getSeparator();

	void setSeparator(String sep);

	String getArgument();

	void setArgument(String arg);

}  //end interface IToolParameter
