/*
 * Stand-in for CDT's build macro provider (an IBuildMacroProvider). Plain: a ${name} is asked of
 * the configuration's tool-chain macro supplier, then of Eclipse's string variables (such as
 * ${workspace_loc:/p}); other macros take the nonexistent value.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public class BuildMacroProvider implements IBuildMacroProvider
{
    private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * contextType is ignored here, unlike CDT, which chooses the macro context by it. A
     * substituted value is also not scanned again, so a macro inside a macro's value stays as it
     * is.
     */
    public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
            Object contextData) throws BuildMacroException
    {
        Matcher matcher = MACRO.matcher(value);
        StringBuffer ret = new StringBuffer();
        while (matcher.find())
        {
            String macroValue = getValue(matcher.group(1), listDelimiter, contextData);
            matcher.appendReplacement(ret, Matcher.quoteReplacement(macroValue == null ? nonexistentMacrosValue : macroValue));
        }
        matcher.appendTail(ret);
        return ret.toString();
    }

    private String getValue(String name, String listDelimiter, Object contextData) throws BuildMacroException
    {
        try
        {
            if (contextData instanceof Configuration)
            {
                Configuration configuration = (Configuration) contextData;
                IConfigurationBuildMacroSupplier supplier = configuration.getMacroSupplier();
                IBuildMacro macro = supplier == null ? null : supplier.getMacro(name, configuration, this);
                if (macro != null)
                {
                    String[] list = macro.getStringListValue();
                    return list == null ? macro.getStringValue() : String.join(listDelimiter, list);
                }
            }
        }
        catch (BuildMacroException e)
        {
            throw e;
        }
        catch (CoreException e)
        {
            throw new BuildMacroException(e.getStatus());
        }
        try
        {
            return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution("${" + name + "}");
        }
        catch (CoreException e)
        {
            return null;
        }
    }
}
