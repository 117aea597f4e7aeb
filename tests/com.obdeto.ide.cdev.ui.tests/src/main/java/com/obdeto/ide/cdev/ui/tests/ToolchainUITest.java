/*
 * Both tests make a fresh managed project whose default configuration has no toolchain id, choose
 * the "Native" combo item through a UI part, and then read the id "native" back from the
 * configuration. UI work runs on the display thread inside UI.sync; the stored id is checked
 * afterwards on the test thread. The tab test hands the tab a property provider yielding the
 * project and its default configuration. The wizard test hosts the registered page in a minimal
 * project wizard, then runs the page's registered operation itself.
 */
package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.ide.cdev.TimeStormCNature;
import com.obdeto.ide.cdev.ui.managedbuild.CrossToolchainPropertyTab;
import com.obdeto.ide.cdev.ui.managedbuild.ToolchainWizardPage;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * J31: the cross toolchain property tab and the new-project toolchain page set a project's
 * toolchain. The test plays CDT's part: a managed project of the exe type, the page hosting the
 * tab, and the New Project wizard with the registered page.
 */
public class ToolchainUITest
{
    /**
     * IProject.create fails if the project already exists, so each test passes its own name; the
     * project must be open before it is made a managed project of the exe type.
     */
    private static IProject managedProject(String name) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        ManagedBuildManager.createManagedProject(project,
                ManagedBuildManager.getExtensionProjectType("com.obdeto.ide.cdev.target.exe"));
        return project;
    }

    private static IConfiguration config(IProject project)
    {
        // Read anew on each call, so checks made after the UI work see what the tab or page
        // stored.
        return ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
    }

    /** Picks the combo's item of the toolchain name as a user does: the text changes, then the selection is sent */
    private static void choose(Shell shell, String name)
    {
        // Takes the first CCombo found in the shell, so the toolchain combo must come before any
        // other CCombo.
        CCombo combo = UI.find(shell, CCombo.class).get(0);
        String[] items = combo.getItems();
        // There is no break, so the last item that starts with the name wins; with items "Native"
        // and "Native 2", index 1 is selected.
        for (int i = 0; i < items.length; i++)
            if (items[i].startsWith(name))
                combo.select(i);
        // The items are the assert message, so a failure shows what the combo offered.
        assertTrue(Arrays.toString(items), combo.getText().startsWith(name));
        // SWT's select sends no Selection event, so one is sent by hand for the widget's listeners
        // to store the choice.
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void propertyTabSetsToolchain() throws Exception
    {
        final IProject project = managedProject("j31tab");
        // Precondition: the new project starts without a toolchain id.
        assertNull(TimeStormCNature.getToolchainId(config(project)));
        UI.sync(() -> {
            Shell shell = new Shell();
            CrossToolchainPropertyTab tab = new CrossToolchainPropertyTab();
            tab.createControls(shell, new ICPropertyProvider() {
                public IAdaptable getElement()
                {
                    return project;
                }

                public ICResourceDescription getResDesc()
                {
                    // Each call builds the description from the project's current default
                    // configuration.
                    return () -> (ICConfigurationDescription) config(project);
                }
            });
            // The tab must accept a project of the exe type before it is used.
            assertTrue(tab.canBeVisible());
            choose(shell, "Native");
            // Disposes the shell so no window is left open for the next test.
            shell.dispose();
        });
        assertEquals("native", TimeStormCNature.getToolchainId(config(project)));
    }

    @Test
    public void wizardPageSetsToolchainOfNewProject() throws Exception
    {
        final IProject project = managedProject("j31wizard");
        // The page comes from the data registered under PAGE_ID, so the test uses the same
        // instance the extension set up.
        final ToolchainWizardPage page = (ToolchainWizardPage) MBSCustomPageManager
                .getPageData(ToolchainWizardPage.PAGE_ID).getWizardPage();
        // The wizard holds only that page, finishes without doing work, and hands out the already
        // made project as the one being created.
        final CDTCommonProjectWizard wizard = new CDTCommonProjectWizard() {
            public void addPages()
            {
                addPage(page);
            }

            public boolean performFinish()
            {
                return true;
            }

            public IProject getProject(boolean defaults, boolean onFinish)
            {
                return project;
            }
        };
        UI.sync(() -> {
            WizardDialog dialog = new WizardDialog(new Shell(), wizard);
            dialog.create();
            // The page is not complete until a toolchain is chosen.
            assertFalse(wizard.canFinish());
            choose(dialog.getShell(), "Native");
            // The operation class registered with the page is created from the registry and run as
            // a Runnable, in the order CDT would use after making the project.
            assertTrue(wizard.canFinish());

            // the registered operation runs after CDT made the project
            for (IConfigurationElement e : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.ui.newWizardPages"))
                if (ToolchainWizardPage.PAGE_ID.equals(e.getAttribute("ID")))
                    ((Runnable) e.createExecutableExtension("operationClass")).run();
            // Closes without finishing; the id is already stored by the operation.
            dialog.close();
        });
        assertEquals("native", TimeStormCNature.getToolchainId(config(project)));
    }
}
