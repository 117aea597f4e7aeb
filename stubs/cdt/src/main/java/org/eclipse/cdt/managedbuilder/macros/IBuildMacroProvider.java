/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider (resolves build
 * macros in settings values).
 */
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacroProvider
{
    /**
     * Replaces each ${name} in value; a macro nobody defines becomes nonexistentMacrosValue, and
     * list values are joined with listDelimiter. contextData is the configuration.
     */
    String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException;
}
