/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier (the
 * class a tool-chain definition names in configurationMacroSupplier).
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IConfigurationBuildMacroSupplier
{
    IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider);

    IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
