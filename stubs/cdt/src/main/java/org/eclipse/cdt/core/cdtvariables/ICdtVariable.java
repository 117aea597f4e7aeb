/*
 * Stand-in for CDT's org.eclipse.cdt.core.cdtvariables.ICdtVariable (a build variable).
 */
package org.eclipse.cdt.core.cdtvariables;

public interface ICdtVariable
{
    String getName();

    int getValueType();

    String getStringValue() throws CdtVariableException;

    String[] getStringListValue() throws CdtVariableException;
}
