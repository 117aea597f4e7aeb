package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.comm.CommPlugin;
import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.ui.preferences.LaunchPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * J28: what the launch preference page stores (its keys, the typed text) is what the comm plug-in
 * uses as timeouts. The page's fields are behind the license check, so the values are stored as
 * its performApply stores them.
 */
public class LaunchPreferenceTest
{
    private static final String DOWNLOAD = "com.obdeto.core.comm.DownloadTimeout";
    private static final String EXECUTION = "com.obdeto.core.comm.ExecutionTimeout";
    private static final String TERMINATE = "com.obdeto.ide.TERMINATE_LAUNCH";

    private final IPreferenceStore store = PlatformUI.getPreferenceStore();

    @After
    public void reset()
    {
        store.setToDefault(DOWNLOAD);
        store.setToDefault(EXECUTION);
        store.setToDefault(TERMINATE);
    }

    @Test
    public void storedValuesAreTheCommTimeouts() throws Exception
    {
        UI.sync(() -> {
            LaunchPreferencePage page = new LaunchPreferencePage();
            reset();
            // the defaults the page registers
            assertEquals(120000, CommPlugin.getDownloadTimeout());
            assertEquals(30000, CommPlugin.getExecutionTimeout());
            assertTrue(CDevPlugin.getDefault().isTerminatingLaunch());

            store.setValue(DOWNLOAD, "4500");
            store.setValue(EXECUTION, "700");
            store.setValue(TERMINATE, false);
            assertEquals(4500, CommPlugin.getDownloadTimeout());
            assertEquals(700, CommPlugin.getExecutionTimeout());
            assertFalse(CDevPlugin.getDefault().isTerminatingLaunch());

            // unlicensed, the page shows the license error and OK stores nothing
            Shell shell = new Shell();
            page.createControl(shell);
            assertTrue(page.performOk());
            assertEquals("4500", store.getString(DOWNLOAD));
            assertFalse(store.getBoolean(TERMINATE));
            shell.dispose();
        });
    }
}
