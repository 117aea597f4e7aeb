package com.obdeto.core.comm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.comm.ui.console.ControlCAction;
import com.obdeto.core.comm.ui.console.RemoveTerminatedTargetConsoleAction;
import com.obdeto.core.comm.ui.console.TargetChooserDialog;
import com.obdeto.core.comm.ui.console.TargetConsole;
import com.obdeto.core.comm.ui.console.TargetConsoleFactory;
import com.obdeto.core.comm.ui.console.TargetConsoleTerminateAction;

import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

/**
 * J15: the target console. The factory is gated by the licence, so the console is opened from the
 * chooser on, as the factory would.
 */
public class ConsoleTest
{
    private static IConsoleManager manager()
    {
        return ConsolePlugin.getDefault().getConsoleManager();
    }

    private static String text(TargetConsole console) throws Exception
    {
        return UI.run(() -> console.getDocument().get());
    }

    /** Waits until the console's text passes the check */
    private static void expect(TargetConsole console, Predicate<String> check) throws Exception
    {
        if (!UI.waitFor(() -> check.test(console.getDocument().get()), 30))
            fail(text(console));
    }

    /** The console view's toolbar action of the type, on the page shown */
    private static IAction action(Class<?> type) throws Exception
    {
        return UI.run(() -> {
            IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(IConsoleConstants.ID_CONSOLE_VIEW);
            for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
                if (item instanceof SubContributionItem && item.isVisible()
                        && ((SubContributionItem) item).getInnerItem() instanceof ActionContributionItem)
                {
                    IAction action = ((ActionContributionItem) ((SubContributionItem) item).getInnerItem()).getAction();
                    if (type.isInstance(action))
                        return action;
                }
            return null;
        });
    }

    @Test
    public void consoleRunsCommandsOnTheChosenTarget() throws Exception
    {
        Board.start();
        Target registered = Board.target("j15");
        registered.setExecutionType("ssh");
        registered.setExecutionIPAddress("127.0.0.1:" + Board.sshPort);
        // Both targets go into the model so that the chooser's combo lists them by name, which is
        // what the indexOf lookups below rely on.
        TargetsModel.getModel().updateTarget(registered, registered);
        Target gone = Board.target("j15gone");
        TargetsModel.getModel().updateTarget(gone, gone);

        Object[] chosen = UI.run(() -> {
            TargetChooserDialog chooser = new TargetChooserDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {};
            // Opening without blocking lets this same lambda drive the widgets and collect the
            // results before the dialog is used up.
            chooser.setBlockOnOpen(false);
            chooser.open();
            Shell shell = chooser.getShell();
            Combo combo = UI.find(shell, Combo.class, null);
            // A choice deleted while managing the targets is chosen no more
            combo.select(combo.indexOf("j15gone"));
            // Combo.select alone fires no SWT.Selection event, so the event is sent by hand for
            // the dialog to take the choice up.
            combo.notifyListeners(SWT.Selection, new Event());
            TargetsModel.getModel().deleteTarget("j15gone");
            // The answer is armed before the Enter key reaches the hyperlink. It then closes the
            // Hardware Targets dialog that the hyperlink opens, and the chooser must notice on
            // return that its current choice was deleted meanwhile.
            UI.answer("Hardware Targets", "Close");
            Event enter = new Event();
            enter.character = '\r';
            UI.find(shell, Hyperlink.class, null).notifyListeners(SWT.KeyDown, enter);
            Target deleted = chooser.getSelectedTarget();
            // Choosing the SSH target refreshes the description label, which is then found by its
            // exact text. A null result there is asserted as "target described".
            combo.select(combo.indexOf("j15"));
            combo.notifyListeners(SWT.Selection, new Event());
            Label info = UI.find(shell, Label.class, "ssh - 127.0.0.1:" + Board.sshPort);
            UI.click(UI.find(shell, Button.class, "OK"));
            // The lambda can return one value, so the results are bundled by index: 0 the label, 1
            // the return code, 2 the target selected after OK, 3 the target selected right after
            // the deletion.
            return new Object[] { info, chooser.getReturnCode(), chooser.getSelectedTarget(), deleted };
        });
        assertNull("deleted target chosen", chosen[3]);
        assertNotNull("target described", chosen[0]);
        assertEquals(Window.OK, chosen[1]);
        Target target = (Target) chosen[2];
        // The console is built and added directly. Showing it puts its page, and so its toolbar
        // actions, into the console view that action() reads.
        TargetConsole console = UI.run(() -> {
            TargetConsole opened = new TargetConsole(target);
            manager().addConsoles(new IConsole[] { opened });
            manager().showConsoleView(opened);
            return opened;
        });
        assertEquals("ssh - 127.0.0.1:" + Board.sshPort, console.getName());
        expect(console, text -> text.endsWith("$ "));
        // action() only sees the toolbar of the page shown, so the test waits until the view
        // actually shows this console.
        assertTrue(UI.waitFor(() -> {
            IConsoleView view = (IConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(IConsoleConstants.ID_CONSOLE_VIEW);
            return view != null && view.getConsole() == console;
        }, 10));

        // Typed lines run on the target
        console.getInputStream().appendData("echo $((6*7))\n");
        // The typed line holds no 42, so "\n42" can only come from the shell's output, at the
        // start of a line.
        expect(console, text -> text.contains("\n42"));

        // ^C from the toolbar stops the running command
        IAction controlC = action(ControlCAction.class);
        assertTrue(controlC.isEnabled());
        console.getInputStream().appendData("sleep 60\n");
        // Waiting for the echoed "sleep 60\r\n" to end the text makes sure the command is running,
        // with no prompt after it, before ^C is sent.
        expect(console, text -> text.endsWith("sleep 60\r\n"));
        controlC.run();
        // The text ending in "^C", a line break and a fresh prompt shows the sleep was cut short,
        // well before its 60 seconds.
        expect(console, text -> text.endsWith("^C\r\n$ "));

        // Terminate, then remove the terminated console
        IAction terminate = action(TargetConsoleTerminateAction.class);
        IAction remove = action(RemoveTerminatedTargetConsoleAction.class);
        // Remove stays disabled while the console is still connected; it only turns on once
        // terminate has taken effect.
        assertFalse(remove.isEnabled());
        UI.run(() -> {
            terminate.run();
            return null;
        });
        assertTrue(UI.waitFor(() -> console.getName().endsWith(": terminated"), 10));
        assertFalse(terminate.isEnabled());
        assertTrue(remove.isEnabled());
        UI.run(() -> {
            remove.run();
            return null;
        });
        assertFalse(Arrays.asList(manager().getConsoles()).contains(console));
    }

    @Test
    public void consoleFactoryIsRegisteredAndRefusesWithoutLicence() throws Exception
    {
        // findFirst().get() throws NoSuchElementException when no consoleFactories extension names
        // the factory class, so a missing registration fails here.
        IConfigurationElement factory = Arrays
                .stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.console.consoleFactories"))
                .filter(e -> TargetConsoleFactory.class.getName().equals(e.getAttribute("class"))).findFirst().get();
        assertEquals("Target Console", factory.getAttribute("label"));

        // The console count is taken before opening. The "License Error" dialog is answered with
        // OK, and an unchanged count afterwards shows that the refused factory added no console.
        int consoles = manager().getConsoles().length;
        UI.answer("License Error", "OK");
        UI.run(() -> {
            ((TargetConsoleFactory) factory.createExecutableExtension("class")).openConsole();
            return null;
        });
        assertEquals(consoles, manager().getConsoles().length);
    }
}
