package com.obdeto.core.sdk.core;

import com.obdeto.core.sdk.SdkPlugin;

import org.eclipse.core.resources.IProject;

/**
 * Manages the command-line arguments for a tool
 */
public interface IParameterList
{
	/** This default holds all of the parameters that are not in the parameter list */
	public static final String NAME_ADDITIONAL = SdkPlugin.getDefault().getMessage("IParameterList_AddlParams_1");

	/** This constant is used to hold all of the non-specific parameters */
	public static final String PARAM_ADDITIONAL = "";

	/** Return this object's paramter list */
	IToolParameter[] getParamList();

	/** Complete copy the parameter list (ugh) */
	void putParamList(IToolParameter[] paramList);

	/** Do <b>NOT</b> use this method */
	public String toString();

	/**
	 * Return a formatted string appropriate for passing to both
	 * the compiler and linker. This does not have any interface
	 * for adding. This one keeps itself for cflags and I just
	 * bring them along for the makefile
	 *
	 * @param proj The project object from which to get the flags
	 * @param destToolchain Target toolchain to convert the parameters to
	 * @return formatted string of parameters for the project
	 */
	public String toString(IProject proj, IToolchain destToolchain);

	/**
	 * Return the parameter object for the specified parameter, or null
	 *
	 * @param name The name of the parameter to get
	 * @return The IToolParameter object for the specified name
	 */
	public IToolParameter getParameter(String name);

	/** Get all of the parameter objects for the specified parameter */
	public IToolParameter[] getParameters(String name);

	/** Get all of the parameters specified in the Tool object */
	public IToolParameter[] getParametersByName(String name);

	/** Add a new combination of the specified parameters */
	public void addParameter(IToolParameter newParam);

	/** Remove a parameter from this tools list by name */
	public void delParameter(String param);

	/** Remove the provided parameter object from this tool */
	public void delParameter(IToolParameter param);

	/** Clear all parameters from this list-object */
	public void clear();

	/** Make an exact copy of this parameter list, and return it */
	public Object clone();
}
