/*
 * Stand-in for CDT's tool option (an IOption) in a configuration. Plain: a value set in the
 * configuration wins; otherwise a string option has its defaultValue, and a list option (any
 * valueType but string, boolean, enumerated) the values of its listOptionValue children.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IConfigurationElement;

public class Option extends BuildObject implements IOption
{
    public Option(Configuration configuration, IConfigurationElement element)
    {
        super(configuration, element);
    }

    public Object getValue()
    {
        String value = configuration == null ? null : configuration.getOptionValue(getId());
        if (value != null)
            return value;
        String type = attribute(element, "valueType");
        if (type == null || Arrays.asList("string", "boolean", "enumerated").contains(type))
            return attribute(element, "defaultValue");
        List<String> ret = new ArrayList<String>();
        for (IConfigurationElement listValue : children(element, "listOptionValue"))
            ret.add(listValue.getAttribute("value"));
        return ret;
    }

    public String getStringValue()
    {
        return (String) getValue();
    }
}
