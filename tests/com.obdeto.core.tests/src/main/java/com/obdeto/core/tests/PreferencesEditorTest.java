/*
 * Exercises PluginPreferenceStore against CoreUIPlugin's instance-scope preferences. It also tests
 * a two-page AMultiPageEditor opened on a workspace file, a DelegatedAction around a plain
 * IActionDelegate, and the top preference page. The editor test appends every observation to one
 * StringBuilder inside a single UI.run, so the final comparison checks their order: dirty state,
 * then save, then page disposal on close, then the action's run and selection, then the page's
 * title and description. PagesEditor is the editor the test bundle registers and opens here.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;

import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.actions.DelegatedAction;
import com.obdeto.core.ui.editors.AEditorPage;
import com.obdeto.core.ui.editors.AMultiPageEditor;
import com.obdeto.core.ui.preferences.PluginPreferenceStore;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** J12: PluginPreferenceStore, the multi-page editor base, DelegatedAction; and the top preference page. */
public class PreferencesEditorTest
{
    /** The editor the test bundle registers for *.obdetopages files */
    public static class PagesEditor extends AMultiPageEditor
    {
        /**
         * Collects the pages' dispose calls in order, read after the editor is closed.
         */
        final StringBuilder log = new StringBuilder();

        protected void createPages()
        {
            // name is final, so each anonymous page keeps its own name for its label and for its
            // dispose entry.
            for (final String name : new String[] { "general", "tools" })
                addEditorPage(new AEditorPage(this)
                {
                    public void createControl(Composite parent)
                    {
                        new Label(parent, SWT.NONE).setText(name);
                    }

                    public void setFocus()
                    {
                    }

                    public void dispose()
                    {
                        log.append("disposed ").append(name).append(' ');
                    }
                });
        }

        public void doSave(IProgressMonitor monitor)
        {
            // Saving only clears the dirty flag, so isDirty reads false after saveEditor.
            clearDirty();
        }

        public void doSaveAs()
        {
        }

        public boolean isSaveAsAllowed()
        {
            return false;
        }
    }

    @Test
    public void preferenceStoreOverPluginPreferences() throws Exception
    {
        PluginPreferenceStore store = new PluginPreferenceStore(CoreUIPlugin.getDefault());
        final StringBuilder events = new StringBuilder();
        // The listener records property=newValue for each event. The expected log has only
        // setValue and setToDefault in it; setDefault and putValue add nothing.
        store.addPropertyChangeListener(e -> events.append(e.getProperty()).append('=').append(e.getNewValue()).append(' '));
        store.setDefault("j12.timeout", 10);
        store.setValue("j12.timeout", 30);
        store.putValue("j12.quiet", "yes");
        // save writes the store to the plug-in's instance-scope node, which holds the value as the
        // string "30".
        store.save();
        assertEquals("30", InstanceScope.INSTANCE.getNode(CoreUIPlugin.getDefault().getPluginId()).get("j12.timeout", null));
        // The value goes back to the default of 10, which fires the second event.
        store.setToDefault("j12.timeout");
        assertEquals(10, store.getInt("j12.timeout"));
        assertEquals("yes", store.getString("j12.quiet"));
        assertEquals("j12.timeout=30 j12.timeout=10 ", events.toString());
    }

    @Test
    public void editorPagesActionAndTopPage() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j12");
        project.create(null);
        project.open(null);
        final IFile file = project.getFile("board.obdetopages");
        file.create(new ByteArrayInputStream(new byte[0]), true, null);

        String seen = UI.run(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            // The id selects the test bundle's editor, so the cast to PagesEditor holds.
            PagesEditor editor = (PagesEditor) IDE.openEditor(page, file, "com.obdeto.core.tests.pagesEditor");
            StringBuilder out = new StringBuilder();
            // setDirty on page 1 ("tools") is expected to make the editor dirty and leave its
            // dirty timestamp no older than before, which appends "truetrue ".
            long before = editor.getDirtyTimeStamp();
            ((AEditorPage) editor.getEditorPage(1)).setDirty();
            out.append(editor.isDirty()).append(editor.getDirtyTimeStamp() >= before).append(' ');
            // No confirmation is asked; doSave clears the dirty flag and adds "false ".
            page.saveEditor(editor, false);
            out.append(editor.isDirty()).append(' ');
            // Closing disposes the pages in the order they were added, "general" and then "tools".
            page.closeEditor(editor, false);
            out.append(editor.log).append('|');

            // A plain IActionDelegate is run without the event
            DelegatedAction action = new DelegatedAction(new IActionDelegate()
            {
                public void run(IAction a)
                {
                    out.append("run ").append(a.getText()).append(' ');
                }

                public void selectionChanged(IAction a, ISelection selection)
                {
                    out.append(((StructuredSelection) selection).getFirstElement());
                }
            }, "Remove");
            // An empty Event is passed, and run(IAction) is expected to receive the action
            // labelled "Remove".
            action.runWithEvent(new Event());
            // The selection is forwarded to the delegate, which appends its first element,
            // "target1".
            action.selectionChanged(new StructuredSelection("target1"));
            out.append('|');

            // The dialog opens on the top page's id, so that page is the one selected; a
            // non-blocking open lets it be read and closed here.
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(new Shell(UI.display()),
                    "com.obdeto.core.ui.TopPreferencePage", null, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            IPreferencePage top = (IPreferencePage) dialog.getSelectedPage();
            out.append(top.getTitle()).append(": ").append(top.getDescription());
            dialog.close();
            return out.toString();
        });
        assertEquals("truetrue false disposed general disposed tools |run Remove target1|"
                + "ObdeTo: Settings of the ObdeTo tools. Choose a page below this one.", seen);
    }
}
