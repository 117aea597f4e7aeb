package com.obdeto.core.sdk.core;

import java.io.Serializable;

/**
 * Manages the command-line arguments for a tool 
 */
public class ToolParameter implements IToolParameter, Serializable
{
	/**
	 * Changing this value stops previously serialized ToolParameter instances from deserializing.
	 */
	static final long serialVersionUID = -2792960400960751920L;

	// This is the parameter name, required.
	private String m_strName;

	/** The parameter's prefix */
	private  String	m_strPrefix;

	/** Argument for a linker, or '' */
	private String m_strParam;

	/** The parameter separator */
	private  String	m_strSep;

	/** Argument for the linker-parameter */
	private String m_strArg;

	/**
	 * Standard Constructor
	 */
	public ToolParameter()
	{
		m_strName  = null;
		m_strParam = null;
		m_strArg   = null;
		// With only a parameter set, for example "g", this formats as "-g". A null parameter adds
		// nothing.
		m_strPrefix = PREFIX_DEFAULT;
		m_strSep    = ARGSEP_DEFAULT;
	}

	/**
	 * Non-Project Constructor
	 * @param name the parameter name
	 * @param parameter the parameter 
	 * @param argument the argument for the parameter
	 */
	public ToolParameter(String name, String parameter, String argument)
	{
		m_strName       = name;
		m_strParam      = parameter;
		m_strArg        = argument;
		// The prefix comes from the name, so name must be non-null here. NAME_ADDITIONAL gets a
		// null prefix and prints verbatim; any other name gets a dash.
		m_strPrefix 	  = getPrefix(name);
		m_strSep		  = ARGSEP_DEFAULT;
	}

	/**
	 * Project Constructor
	 * @param name the parameter name
	 * @param parameter the parameter 
	 * @param argument the argument for the parameter
	 */
	public ToolParameter(String name, String prefix, String parameter, String separator, String argument)
	{
		m_strName  	= name;
		m_strParam 	= parameter;
		m_strArg       		= argument;
		// This constructor stores the prefix as given, with no derivation from the name; null
		// means no prefix.
		m_strPrefix     	= prefix;
		m_strSep		= separator;
	}

	/**
	 * Gets the parameter's name.
	 * @return the parameter's name.
	 */
	public String getName() {
		return m_strName;
	}

	/**
	 * Sets the parameter's name.
	 * @param name the parameter's name
	 */
	public void setName(String name) {
		// setName resets the prefix, so call setPrefix after setName to keep a custom prefix.
		m_strName = name;
		//map a name to it's prefix (dash if otherwise unknown)
		m_strPrefix = getPrefix(name);
	}

	/**
	 * Gets the prefix for the parameter
	 * @return the prefix for the parameter
	 */
	public String getPrefix() {
		return m_strPrefix;
	}

	/**
	 * Sets the prefix for the parameter
	 * @param prefix prefix for the parameter
	 */
	public void setPrefix(String prefix) {
		m_strPrefix = prefix;
	}

	/** The linker parameter text.  
	 * Examples: '-o' 'srcfile.c' 
	 */
	public String getParameter() {
		return m_strParam;
	}

	/** Sets the linker parameter text. */
	public void setParameter(String parameter) {
		m_strParam = parameter;
	}

	/**
	 * Provides the parameter's separator
	 * @return the separator used between the parameter and argument
	 */
	public String getSeparator() {
		return m_strSep;
	}

	/**
	 * Sets the parameter's separator
	 * @param separator the separator used between the parameter and argument
	 */
	public void setSeparator(String separator) {
		m_strSep = separator;
	}

	/** Get the argument for the parameter */
	public String getArgument() {
		return m_strArg;
	}

	/** Set the parameter's argument */
	public void setArgument(String argument) {
		m_strArg = argument;
	}

	/**
	 * Generate the flag string for the parameter
	 * @return formatted flags
	 */
	public String toString()
	{
		// The separator and argument are added only if the argument is non-empty. With prefix "-",
		// parameter "o", separator " " and argument "", the result is "-o"; with argument "a.out"
		// it is "-o a.out". 512 is only the initial capacity.
		StringBuffer strRetVal = new StringBuffer(512);

		//append a prefix if applicable
		if (null != m_strPrefix) strRetVal.append(m_strPrefix);

		//parameter
		if (null != m_strParam) strRetVal.append(m_strParam);

		//optional argument
		if (null != m_strArg && (0 != m_strArg.length()))
		{
			//...with optional separator token
			if (null != m_strSep) strRetVal.append(m_strSep);

			strRetVal.append(m_strArg);
		}

		return strRetVal.toString();
	} 

	/**
	 * Performs a equality check on the object passed in
	 * @param compareTo object to be compared with this Tool Parameter
	 * @return boolean indicating whether the objects are equal or not
	 */
	public boolean equals(Object compareTo)
	{
		if(compareTo == this) return true;

		// Equality compares formatted strings only, and the name is ignored. Prefix "-" with
		// parameter "O2" equals prefix "-O" with parameter "2", since both format as "-O2". The
		// other object may be any IToolParameter.
		if(!(compareTo instanceof IToolParameter)) return false;

		//compare the formatted flag strings
		return toString().equals(compareTo.toString());
	}  //end equals()

	/**
	 * Hashcode is determined from the toString() result, same as for string
	 */
	public int hashCode()
	{
		// Derived from toString like equals, so equal parameters hash alike.
		int result = 17;
		result = result * 37 + toString().hashCode();
		return result;
	}

	/**
	 * Map a parameter name to it's prefix
	 * @param name parameter name to be mapped
	 * @return prefix related to the parameter
	 */
	private String getPrefix(String name)
	{
		// NAME_ADDITIONAL is a message looked up from SdkPlugin when IParameterList is
		// initialized, so the plugin instance must exist by then.
		return (name.equals(IParameterList.NAME_ADDITIONAL) 
				? null 
						: PREFIX_DEFAULT);
	}  //end getPrefix()

}  //end class ToolParameter
