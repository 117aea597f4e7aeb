/*
 * Checks that the Alpha, Core and CoreUI plug-ins each hold a license object but none is valid. It
 * then builds each of the error views from LicenseUI on a throwaway shell inside one UI.run: the
 * dialog, the composite, the launch tab and the wizard page. What the views show is returned as
 * strings and asserted once the UI thread work is done. The dialog and the composite are probed
 * through their widget tree and the "Show Details >>" button.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.CorePlugin;
import com.obdeto.core.alpha.AlphaPlugin;
import com.obdeto.core.alpha.core.ObdeToPlugin;
import com.obdeto.core.alpha.licensing.TimeStormLicense;
import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.licensing.LicenseUI;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** J2: the plug-ins' licences are refused, and the licence error UI shows why. */
public class LicenseTest
{
    @Test
    public void refusedLicenceReachesErrorUI() throws Exception
    {
        for (ObdeToPlugin plugin : new ObdeToPlugin[] { AlphaPlugin.getDefault(), CorePlugin.getDefault() })
        {
            assertNotNull(plugin.getLicense());
            assertFalse(plugin.hasValidLicense());
        }
        final CoreUIPlugin ui = CoreUIPlugin.getDefault();
        final TimeStormLicense license = ui.getLicense();
        // The license is not checked out for the UI plug-in; the error texts below depend on that
        // state.
        assertFalse(license.isCheckedOut(ui));
        assertFalse(ui.hasValidLicense());

        String[] seen = UI.run(() -> {
            Shell shell = new Shell(UI.display());
            Dialog dialog = LicenseUI.newLicenseErrorDialog(shell, ui, license);
            // A non-blocking open lets the shell be read and closed within this run.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Shell dialogShell = dialog.getShell();
            // The message label is reached by the fixed child path 0, 0, 1, so a change to the
            // dialog's layout moves it.
            String message = ((Label) UI.child(dialogShell, 0, 0, 1)).getText();
            UI.click(UI.find(dialogShell, Button.class, "Show Details >>"));
            // Read after the click, the details text is expected to hold the full error message.
            String details = ((Text) UI.find(dialogShell, Text.class, null)).getText();
            String title = dialogShell.getText();
            dialog.close();

            Composite composite = LicenseUI.newLicenseErrorComposite(shell, ui, license);
            Text hidden = (Text) UI.find(composite, Text.class, null);
            // Negating visibility gives "true " while the text is hidden, and the click is
            // expected to make it visible; both together give "true true".
            String shown = !hidden.getVisible() + " ";
            UI.click(UI.find(composite, Button.class, "Show Details >>"));
            shown += hidden.getVisible();

            AbstractLaunchConfigurationTab tab = LicenseUI.newLicenseErrorTab(ui, license);
            // The tab and the page build their controls on the shell before their state is read.
            // Disposing the shell afterwards removes them with the composite.
            tab.createControl(shell);
            IWizardPage page = LicenseUI.newLicenseErrorWizardPage(null, ui, license);
            page.createControl(shell);
            shell.dispose();
            return new String[] { title, message, details, shown,
                    tab.canSave() + " " + tab.getErrorMessage(), page.isPageComplete() + " " + page.getTitle() };
        });
        assertEquals("License Error", seen[0]);
        // The message is the brief error wrapped in a fixed prefix and a closing period.
        assertEquals("This feature is not available: " + license.getBriefErrorMessage() + ".", seen[1]);
        assertEquals(license.getFullErrorMessage(), seen[2]);
        // The full message names the UI bundle by its symbolic name.
        assertTrue(seen[2].contains(ui.getBundle().getSymbolicName()));
        assertEquals("true true", seen[3]);
        // The tab refuses to save and reports "No valid license"; the page stays incomplete with
        // the title "License Error".
        assertEquals("false No valid license", seen[4]);
        assertEquals("false License Error", seen[5]);
    }
}
