/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab (base
 * of the property tabs of CDT's managed build pages). Plain: maps the page's configuration
 * description to its managed build configuration.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.AbstractCPropertyTab;

public abstract class AbstractCBuildPropertyTab extends AbstractCPropertyTab
{
    /** The configuration the hosting page shows */
    public IConfiguration getCfg()
    {
        return getCfg(page.getResDesc().getConfiguration());
    }

    public IConfiguration getCfg(ICConfigurationDescription cfgd)
    {
        return ManagedBuildManager.getConfigurationForDescription(cfgd);
    }
}
