package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.junit.Test;

public class StartupCheckTmp
{
    @Test
    public void started() throws Exception
    {
        for (int i = 0; i < 100 && Platform.getBundle("com.obdeto.ide.cdev").getState() != Bundle.ACTIVE; i++)
            Thread.sleep(100);
        assertEquals(Bundle.ACTIVE, Platform.getBundle("com.obdeto.ide.cdev.ui").getState());
        assertEquals(Bundle.ACTIVE, Platform.getBundle("com.obdeto.ide.cdev").getState());
        Object p = Platform.getBundle("com.obdeto.ide.cdev.ui").loadClass("com.obdeto.ide.cdev.ui.CDevUIPlugin").getMethod("getDefault").invoke(null);
        assertEquals(Platform.getBundle("com.obdeto.ide.cdev.ui"), ((org.eclipse.core.runtime.Plugin) p).getBundle());
    }
}
