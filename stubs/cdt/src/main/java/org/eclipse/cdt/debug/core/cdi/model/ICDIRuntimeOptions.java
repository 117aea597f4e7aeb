/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions (how the debugged
 * program is run).
 */
package org.eclipse.cdt.debug.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;

public interface ICDIRuntimeOptions
{
    void setArguments(String[] args) throws CDIException;

    void setEnvironment(Properties props) throws CDIException;
}
