/*
 * Drives the file, folder and file-tree choosers and the resource browse button as a user would.
 * Blocking dialogs are answered by UI.answer, which polls for a visible shell with the given
 * title, optionally types into its first text field and presses the named button. The answer has
 * to be queued before UI.run, because run blocks this thread until show() returns. The file-tree
 * part opens its dialog without blocking and reads the OK button's state directly. Every result is
 * compared against paths under a temporary directory or a workspace project.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdeto.core.ui.dialogs.FileChooserDialog;
import com.obdeto.core.ui.dialogs.FileTreeDialog;
import com.obdeto.core.ui.dialogs.FolderDialog;
import com.obdeto.core.ui.dialogs.ResourceBrowseButtonHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/** J9: the file, folder and resource choosers, answered like a user would. */
public class ChooserTest
{
    @Test
    public void filesystemChoosersReturnTheChosenPath() throws Exception
    {
        // The temporary directory is the root for every chooser below, and image.zip is the file
        // they are expected to return.
        final File dir = Files.createTempDirectory("j9").toFile();
        final File zip = new File(dir, "image.zip");
        Files.write(zip.toPath(), "PK".getBytes());

        // No title is set here, so the answer waits for the dialog's own title "Select a file";
        // with the file preselected, OK is expected to give back its path unchanged.
        UI.answer("Select a file", null, "OK");
        assertEquals(zip.getPath(), UI.run(() -> new FileChooserDialog(new Shell(UI.display()), zip.getPath()).show()));

        // setText changes the title the answer looks for, and Cancel is expected to give null.
        UI.answer("Pick", null, "Cancel");
        assertNull(UI.run(() -> {
            FileChooserDialog dialog = new FileChooserDialog(new Shell(UI.display()));
            dialog.setText("Pick");
            return dialog.show();
        }));

        // Create New Folder makes the folder under the selected one and selects it
        UI.answer("Select a folder", "made", "Create New Folder");
        // Both answers poll for the same title. The first one queued types "made" and presses
        // Create New Folder, and the second presses OK, so the new folder under dir is the
        // expected result.
        UI.answer("Select a folder", null, "OK");
        assertEquals(new File(dir, "made").getPath(), UI.run(() -> new FolderDialog(new Shell(UI.display()), dir.getPath()).show()));
        // OK with no folder selected gives none
        assertNull(UI.run(() -> {
            FolderDialog dialog = new FolderDialog(new Shell(UI.display()));
            ((Tree) UI.find(dialog.getShell(), Tree.class, null)).deselectAll();
            // This runs on the UI thread, so asyncExec only queues the poll, which then runs while
            // show() keeps events going.
            UI.answer("Select a folder", null, "OK");
            return dialog.show();
        }));

        // Only files may be chosen from a file tree of type 1
        String[] tree = UI.run(() -> {
            String[] out = new String[2];
            // Two passes. With dir preselected, OK should be disabled; with zip preselected, OK
            // should be enabled and the file is the result.
            for (File chosen : new File[] { dir, zip })
            {
                FileTreeDialog dialog = new FileTreeDialog(new Shell(UI.display()), true, 1);
                dialog.setInput(dir);
                dialog.setInitialSelections(chosen);
                // A non-blocking open lets the same UI.run read the widgets and close the dialog
                // itself.
                dialog.setBlockOnOpen(false);
                dialog.open();
                Button ok = (Button) UI.find(dialog.getShell(), Button.class, "OK");
                // Index 0 holds the folder pass and index 1 the file pass.
                out[chosen == dir ? 0 : 1] = String.valueOf(ok.getEnabled());
                if (chosen == zip)
                {
                    // click sends a Selection event to the OK button, and getFirstResult is read
                    // after it.
                    UI.click(ok);
                    out[1] += " " + dialog.getFirstResult();
                }
                // Closed in both passes; in the dir pass no button was pressed, so the dialog
                // would otherwise stay open.
                dialog.close();
            }
            return out;
        });
        assertEquals("false", tree[0]);
        // File.toString is its path, so the expected text is "true " followed by the zip path.
        assertEquals("true " + zip, tree[1]);
    }

    @Test
    public void resourceBrowseButtonKeepsTheNearestExistingResource() throws Exception
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j9");
        project.create(null);
        project.open(null);
        project.getFolder("src").create(true, true, null);
        project.getFile("src/a.c").create(new ByteArrayInputStream(new byte[0]), true, null);

        UI.answer("Choose a source", null, "OK");
        String chosen = UI.run(() -> {
            Shell shell = new Shell(UI.display());
            ResourceBrowseButtonHelper helper = new ResourceBrowseButtonHelper(shell, SWT.PUSH);
            Text text = new Text(shell, SWT.BORDER);
            // src exists but src/new/b.c does not, and after OK the text is expected to hold
            // "src", the nearest existing resource.
            text.setText("src/new/b.c");
            helper.setAssociatedText(text);
            helper.setRoot(project);
            helper.setType(3);
            helper.setDialogText("Choose a source");
            helper.setMessage("Source file or folder:");
            // The click opens the blocking chooser; the answer queued before UI.run presses its
            // OK.
            UI.click(helper.getButton());
            String result = text.getText();
            shell.dispose();
            return result;
        });
        assertEquals("src", chosen);
    }
}
