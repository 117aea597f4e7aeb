/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.macros.IBuildMacro (a build macro, such as
 * ${Toolchain}, given by a macro supplier).
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

public interface IBuildMacro extends ICdtVariable
{
    int getMacroValueType();

    String getStringValue() throws BuildMacroException;

    String[] getStringListValue() throws BuildMacroException;
}
