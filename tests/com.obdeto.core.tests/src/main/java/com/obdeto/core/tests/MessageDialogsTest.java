/*
 * Opens the text, combo, password, sudo, warning and long-message dialogs and checks what each
 * returns or shows. Blocking dialogs are answered through UI.answer before they open. Dialogs that
 * are inspected in place are opened with setBlockOnOpen(false). The password dialog and the two
 * message dialogs are called from the test thread instead of through UI.run, so they have to reach
 * the UI thread on their own. The text and combo dialogs share the NO_SPACES validator.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.process.ProcessRunner;
import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.dialogs.CPassWordInputDialog;
import com.obdeto.core.ui.dialogs.CPostMessage;
import com.obdeto.core.ui.dialogs.ComboDialog;
import com.obdeto.core.ui.dialogs.LongMessageDialog;
import com.obdeto.core.ui.dialogs.SudoDialogUtil;
import com.obdeto.core.ui.dialogs.TextDialog;
import com.obdeto.core.ui.dialogs.ThreadSafeMessageDialog;
import com.obdeto.core.ui.dialogs.WarningDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** J11: message and input dialogs, opened and answered like a user would. */
public class MessageDialogsTest
{
    /**
     * Any text with a space is refused with that message. null means the input is valid, as
     * IInputValidator expects.
     */
    private static final IInputValidator NO_SPACES = (String text) -> text.contains(" ") ? "No spaces, please" : null;

    @Test
    public void inputDialogsReturnWhatWasTyped() throws Exception
    {
        UI.answer("Board name", "board-7", "OK");
        assertEquals("board-7", UI.run(() -> {
            // The answer replaces the initial "x" with "board-7", which has no space, so OK takes
            // it.
            TextDialog dialog = new TextDialog(new Shell(UI.display()), "Board name", "Name of the board:", "x", NO_SPACES);
            dialog.open();
            return dialog.getValue();
        }));

        String combo = UI.run(() -> {
            ComboDialog dialog = new ComboDialog(new Shell(UI.display()), "Choose", "Architecture:", null,
                    new String[] { "arm", "ppc" }, NO_SPACES);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Combo input = (Combo) UI.find(dialog.getShell(), Combo.class, null);
            Button ok = (Button) UI.find(dialog.getShell(), Button.class, "OK");
            // "arm v7" fails the validator: the error label at child path 0, 0, 2 shows the
            // message and OK is disabled. "ppc" enables OK again, which gives "No spaces, please"
            // + "false" + " true" + "ppc".
            input.setText("arm v7");
            String error = ((Label) UI.child(dialog.getShell(), 0, 0, 2)).getText() + ok.getEnabled();
            input.setText("ppc");
            error += " " + ok.getEnabled();
            UI.click(ok);
            return error + dialog.getValue();
        });
        assertEquals("No spaces, pleasefalse trueppc", combo);

        // Off the UI thread the password dialog is marshalled and waited for
        UI.answer("Login", "s3cret", "OK");
        // Called outside UI.run; getResult is read once open has returned with the answered text.
        CPassWordInputDialog.open("Login", "Password of the target:");
        assertEquals("s3cret", CPassWordInputDialog.getResult());

        UI.answer("SUDO password", null, "Cancel");
        // Cancelling the password prompt is expected to make sudo return null.
        ProcessRunner run = UI.run(() -> new SudoDialogUtil(new Shell(UI.display())).sudo(new String[] { "true" }));
        assertNull(run);
    }

    @Test
    public void messagesWaitForTheUser() throws Exception
    {
        // The latch counts down just before the answer clicks, so a successful await shows the
        // dialog appeared within 15 seconds.
        CountDownLatch answered = UI.answer("Link lost", null, "OK");
        ThreadSafeMessageDialog.open(MessageDialog.WARNING, "Link lost", "The target does not answer.");
        assertTrue("no dialog", answered.await(15, TimeUnit.SECONDS));
        answered = UI.answer("Download done", null, "OK");
        CPostMessage.open(MessageDialog.INFORMATION, "Download done", "3 files were copied.");
        assertTrue("no dialog", answered.await(15, TimeUnit.SECONDS));

        // The statuses go in as a warning, then an error, and the table rows are expected in that
        // same order.
        final IStatus[] problems = { CoreUIPlugin.getDefault().makeStatus(IStatus.WARNING, "gdb is old"),
                CoreUIPlugin.getDefault().makeStatus(IStatus.ERROR, "gcc is missing") };
        String seen = UI.run(() -> {
            Shell shell = new Shell(UI.display());
            WarningDialog warning = new WarningDialog(shell, "Toolchain", "The toolchain has problems.", problems);
            warning.setBlockOnOpen(false);
            warning.open();
            // The default button, which is expected to be OK, is read before Details >> changes
            // the dialog.
            String enter = warning.getShell().getDefaultButton().getText();
            // find strips '&' from button labels, so the label matches even with a mnemonic.
            UI.click(UI.find(warning.getShell(), Button.class, "Details >>"));
            Table table = (Table) UI.find(warning.getShell(), Table.class, null);
            String rows = enter + ":" + table.getItem(0).getText() + "," + table.getItem(1).getText();
            warning.close();

            // The last two arguments give a single OK button as the default. The Text shows the
            // long text, including its newline, exactly as passed.
            LongMessageDialog log = new LongMessageDialog(shell, "Log", null, "Failed", "line 1\nline 2",
                    MessageDialog.ERROR, new String[] { "OK" }, 0);
            log.setBlockOnOpen(false);
            log.open();
            rows += "|" + ((Text) UI.find(log.getShell(), Text.class, null)).getText();
            log.close();
            shell.dispose();
            return rows;
        });
        assertEquals("OK:gdb is old,gcc is missing|line 1\nline 2", seen);
    }
}
