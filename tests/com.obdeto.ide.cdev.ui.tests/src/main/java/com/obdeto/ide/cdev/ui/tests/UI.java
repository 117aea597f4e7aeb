/*
 * Helps tests that run off the display thread. sync runs work on that thread through syncExec and
 * passes the result or a thrown error back to the caller; async queues work without waiting.
 * waitShell polls for a shell from the test thread, while find and press walk a control tree and
 * must themselves be called on the display thread.
 */
package com.obdeto.ide.cdev.ui.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs UI work on the display thread; modal dialogs are opened with async and then found and
 * driven from the test thread.
 */
final class UI
{
    interface Work
    {
        void run() throws Exception;
    }

    static <T> T sync(final Callable<T> work) throws Exception
    {
        // Slot 0 holds the result and slot 1 any throwable; an array is used because the anonymous
        // class cannot assign the method's locals.
        final Object[] result = new Object[2];
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Throwable is caught so an AssertionError from asserts inside the work also
                    // crosses back to the test thread.
                    result[0] = work.call();
                }
                catch (Throwable e)
                {
                    result[1] = e;
                }
            }
        });
        // Exceptions and Errors are rethrown as they are; if nothing was thrown, the result is
        // returned, which is null for Work.
        if (result[1] instanceof Exception)
            throw (Exception) result[1];
        if (result[1] instanceof Error)
            throw (Error) result[1];
        return (T) result[0];
    }

    static void sync(final Work work) throws Exception
    {
        // Adapts Work to a Callable returning null, so lambdas with no result can use sync.
        sync(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                work.run();
                return null;
            }
        });
    }

    static void async(Runnable work)
    {
        // asyncExec returns at once, so a modal dialog may block the display thread while the test
        // thread goes on to find it.
        Display.getDefault().asyncExec(work);
    }

    /** Waits up to 30 s for a visible shell that matches */
    static Shell waitShell(final Predicate<Shell> match) throws Exception
    {
        // 300 tries with a 100 ms sleep give the 30 s, plus the time each syncExec takes.
        for (int i = 0; i < 300; i++)
        {
            Shell shell = sync(new Callable<Shell>()
            {
                public Shell call()
                {
                    // Shells are read on the display thread; the first undisposed, visible,
                    // matching shell is returned.
                    for (Shell s : Display.getDefault().getShells())
                        if (!s.isDisposed() && s.isVisible() && match.test(s))
                            return s;
                    return null;
                }
            });
            if (shell != null)
                return shell;
            // The sleep is on the test thread, outside syncExec, so the display thread stays free
            // to open the shell.
            Thread.sleep(100);
        }
        throw new AssertionError("no such shell");
    }

    static Shell waitShell(final String title) throws Exception
    {
        // Matches the shell title exactly.
        return waitShell(s -> title.equals(s.getText()));
    }

    /** All controls of the type under the composite, in creation order (UI thread) */
    static <T extends Control> List<T> find(Composite parent, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        // Depth first: each child is added before its own descendants.
        for (Control c : parent.getChildren())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Composite)
                found.addAll(find((Composite) c, type));
        }
        return found;
    }

    /** Presses the button with the text under the composite (UI thread) */
    static void press(Composite parent, String text)
    {
        // Takes the first button in find's order whose text is an exact match and sends it a
        // Selection event directly.
        for (Button b : find(parent, Button.class))
        {
            if (text.equals(b.getText()))
            {
                b.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
