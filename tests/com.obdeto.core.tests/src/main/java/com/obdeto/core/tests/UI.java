package com.obdeto.core.tests;

import com.obdeto.core.ui.thread.IResultRunnable;
import com.obdeto.core.ui.thread.ThreadHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs test code on the UI thread and answers the dialogs it opens, so that
 * blocking dialogs are driven like a user would.
 */
public class UI
{
    public static Display display()
    {
        return Display.getDefault();
    }

    /** Runs the code on the UI thread and gives back its result or its exception */
    @SuppressWarnings("unchecked")
    public static <T> T run(IResultRunnable code) throws Exception
    {
        try
        {
            return (T) ThreadHelper.syncResult(display(), code);
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception) ex.getCause();
        }
    }

    /**
     * Once a shell titled title shows, sets the text of its first text field
     * (if text is not null) and presses the button labelled label. The latch
     * counts down when it has answered.
     */
    public static CountDownLatch answer(final String title, final String text, final String label)
    {
        final CountDownLatch answered = new CountDownLatch(1);
        display().asyncExec(new Runnable()
        {
            int tries = 200;

            public void run()
            {
                for (Shell shell : display().getShells())
                    if (shell.isVisible() && title.equals(shell.getText()))
                    {
                        if (text != null)
                            ((Text) find(shell, Text.class, null)).setText(text);
                        answered.countDown();
                        click(find(shell, Button.class, label));
                        return;
                    }
                if (--tries > 0)
                    display().timerExec(50, this);
            }
        });
        return answered;
    }

    /** The first widget of the class under the control, with the label if not null */
    public static Widget find(Control control, Class<?> type, String label)
    {
        if (type.isInstance(control) && (label == null
                || label.equals(((Button) control).getText().replace("&", ""))))
            return control;
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
            {
                Widget found = find(child, type, label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The control reached from the parent through the child indexes */
    public static Control child(Control parent, int... indexes)
    {
        for (int index : indexes)
            parent = ((Composite) parent).getChildren()[index];
        return parent;
    }

    public static void click(Widget widget)
    {
        widget.notifyListeners(SWT.Selection, new Event());
    }
}
