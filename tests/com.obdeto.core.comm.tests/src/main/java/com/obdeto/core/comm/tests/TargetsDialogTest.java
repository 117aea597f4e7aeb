/*
 * Drives the Hardware Targets dialog, opened without blocking, through its buttons and the
 * Download tab's fields. It creates, edits, reverts, renames and deletes targets, reading the
 * .targets.xml file in the workspace root after changes. A restart is imitated by clearing
 * TargetsModel's static targetsModel field, so the next getModel call reads the file again. Check
 * Link is run with a good and a wrong password, and its Raw Log text is read. The dialog field
 * holds the open dialog so the After method can close it when a test fails halfway.
 */
package com.obdeto.core.comm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.comm.ui.targets.RegisteredTargetsDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** J13 and J14: the Hardware Targets dialog, used like a user would, on the board stand-in. */
public class TargetsDialogTest
{
    /**
     * Set by open(); a test that closes the dialog itself sets it back to null so close() does not
     * close it twice.
     */
    private RegisteredTargetsDialog dialog;
    private Shell shell;

    @BeforeClass
    public static void board() throws Exception
    {
        Board.start();
    }

    @After
    public void close() throws Exception
    {
        if (dialog != null)
            UI.run(() -> dialog.close());
    }

    private void open() throws Exception
    {
        shell = UI.run(() -> {
            dialog = new RegisteredTargetsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            dialog.setBlockOnOpen(false);
            dialog.open();
            return dialog.getShell();
        });
    }

    /** New, then the name and the board's login on the Download tab (linked to execution), then Apply */
    private void newTarget(String name, String password) throws Exception
    {
        UI.run(() -> {
            UI.click(UI.find(shell, Button.class, "New"));
            UI.field(shell, "Name:", 0).setText(name);
            UI.field(shell, "IP Address:", 0).setText("127.0.0.1");
            UI.field(shell, "User Name:", 0).setText(Board.USER);
            UI.field(shell, "Password:", 0).setText(password);
            UI.field(shell, "Destination Directory:", 0).setText(Board.home.getPath());
            Button apply = UI.find(shell, Button.class, "Apply");
            // Apply must be enabled once the fields are filled, so a form the dialog still finds
            // incomplete fails here rather than later.
            assertTrue("Apply enabled", apply.isEnabled());
            UI.click(apply);
            return null;
        });
    }

    private static String targetsFile() throws Exception
    {
        // Targets are stored in .targets.xml at the workspace root. The file is read whole as text
        // so the tests can look for name attributes in it.
        File file = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), ".targets.xml");
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void targetsAreKeptInTheWorkspaceAndReadBackAfterARestart() throws Exception
    {
        open();
        newTarget("j13a", Board.PASSWORD);
        assertTrue(targetsFile().contains("name=\"j13a\""));

        // Revert drops an edit, a rename is applied under the new name
        UI.run(() -> {
            UI.field(shell, "IP Address:", 0).setText("localhost");
            UI.click(UI.find(shell, Button.class, "Revert"));
            assertEquals("127.0.0.1", UI.field(shell, "IP Address:", 0).getText());
            UI.field(shell, "Name:", 0).setText("j13b");
            UI.click(UI.find(shell, Button.class, "Apply"));
            return null;
        });
        assertTrue(targetsFile().contains("name=\"j13b\""));
        assertFalse(targetsFile().contains("name=\"j13a\""));

        // A reverted edit of j13c is not saved along with the deletion of j13b
        newTarget("j13c", Board.PASSWORD);
        // The confirmation answer is armed before Delete is clicked, so the confirmation dialog is
        // answered with OK when it opens.
        UI.answer("Confirm Target Deletion", "OK");
        UI.run(() -> {
            UI.field(shell, "IP Address:", 0).setText("localhost");
            UI.click(UI.find(shell, Button.class, "Apply"));
            // "localhost" is applied for j13c, while "board.invalid" is only typed and reverted.
            // The deletion that follows saves the model, and the read-back below must find
            // localhost.
            UI.field(shell, "IP Address:", 0).setText("board.invalid");
            UI.click(UI.find(shell, Button.class, "Revert"));
            dialog.setSelection("j13b");
            UI.click(UI.find(shell, Button.class, "Delete"));
            return null;
        });
        UI.run(() -> dialog.close());
        dialog = null;

        // A restart reads the file anew
        Field model = TargetsModel.class.getDeclaredField("targetsModel");
        model.setAccessible(true);
        model.set(null, null);
        assertNull(TargetsModel.getModel().getTarget("j13b"));
        Target target = TargetsModel.getModel().getTarget("j13c");
        // FTP was never chosen in the dialog, so it is the download type a new target starts with.
        assertEquals("FTP", target.getDownloadType());
        assertEquals("localhost", target.getDownloadIPAddress());
        assertEquals(Board.home.getPath(), target.getDownloadDestinationDirectory());
        // Linked to execution: the Execute tab took the download settings
        assertEquals("Telnet - localhost", target.getExecutionDescription());
        assertEquals(Board.PASSWORD, target.getExecutionPassword());
        assertEquals(Board.home.getPath(), target.getExecutionDestinationDirectory());
    }

    private String checkLink(String name, String password) throws Exception
    {
        open();
        newTarget(name, password);
        Text log = UI.run(() -> {
            UI.click(UI.find(shell, Button.class, "Check Link"));
            // The Raw Log tab's control is a Composite whose first child is the log Text. If no
            // such tab exists, null is returned and the wait below throws.
            for (TabItem item : UI.find(shell, TabFolder.class, null).getItems())
                if (item.getText().equals("Raw Log"))
                    return (Text) ((Composite) item.getControl()).getChildren()[0];
            return null;
        });
        // The log is polled until "Target Check - " appears, which the assertions show is followed
        // by the final verdict. Only then is the full text read.
        assertTrue(UI.waitFor(() -> log.getText().contains("Target Check - "), 90));
        return UI.run(log::getText);
    }

    @Test
    public void checkLinkTestsDownloadAndExecutionIntoTheRawLog() throws Exception
    {
        String log = checkLink("j14", Board.PASSWORD);
        assertTrue(log, log.contains("FTP communication successful"));
        assertTrue(log, log.contains("Connecting via Telnet to 127.0.0.1"));
        assertTrue(log, log.endsWith("Target Check - Passed"));
    }

    @Test
    public void checkLinkReportsAWrongPassword() throws Exception
    {
        String log = checkLink("j14bad", "wrong");
        // With the wrong password the check already fails at the FTP login, and the log ends in
        // the failed verdict.
        assertTrue(log, log.contains("Login to FTP server failed"));
        assertTrue(log, log.endsWith("Target Check - Failed"));
    }
}
