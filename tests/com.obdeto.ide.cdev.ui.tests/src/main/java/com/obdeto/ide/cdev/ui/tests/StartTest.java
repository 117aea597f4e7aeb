/*
 * Starts each listed bundle and asserts it becomes active, then finds the top preference node by
 * id and checks its label and the labels of its direct child nodes.
 */
package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** J1: the workbench holds the nine ObdeTo bundles and the CDT stand-in, and the ObdeTo preference pages. */
public class StartTest
{
    @Test
    public void bundlesStartAndPreferencePagesAreInTheTree() throws Exception
    {
        for (String id : new String[] { "com.obdeto.core.alpha", "com.obdeto.core", "com.obdeto.core.ui",
                "com.obdeto.core.comm", "com.obdeto.core.comm.ui", "com.obdeto.core.sdk", "com.obdeto.core.sdk.ui",
                "com.obdeto.ide.cdev", "com.obdeto.ide.cdev.ui", "org.eclipse.cdt.standin" })
        {
            Bundle bundle = Platform.getBundle(id);
            // START_TRANSIENT starts the bundle without changing its persistent autostart setting.
            bundle.start(Bundle.START_TRANSIENT);
            // The id is the assert message, so a failure names the bundle.
            assertEquals(id, Bundle.ACTIVE, bundle.getState());
        }
        IPreferenceNode top = PlatformUI.getWorkbench().getPreferenceManager().find("com.obdeto.core.ui.TopPreferencePage");
        assertEquals("ObdeTo", top.getLabelText());
        List<String> under = new ArrayList<String>();
        for (IPreferenceNode node : top.getSubNodes())
            under.add(node.getLabelText());
        // Sorting with null uses natural order, so the check does not depend on the order of the
        // child nodes; only direct children count, and exactly these two are expected.
        under.sort(null);
        assertEquals(Arrays.asList("Launch", "Toolchains"), under);
    }
}
