package com.obdeto.core.comm.tests;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs test code on the UI thread and finds and presses widgets like a user would.
 */
public class UI
{
    /** Runs the code on the UI thread and gives back its result or its exception */
    public static <T> T run(final Callable<T> code) throws Exception
    {
        final Object[] result = new Object[2];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = code.call();
            } catch (Exception e)
            {
                result[1] = e;
            }
        });
        if (result[1] != null)
            throw (Exception) result[1];
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Polls the condition on the UI thread until it holds or the seconds pass */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception
    {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;)
        {
            if (run(condition))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Once a shell titled title shows, presses its button labelled label */
    public static void answer(final String title, final String label)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            int tries = 200;

            public void run()
            {
                for (Shell shell : Display.getDefault().getShells())
                    if (shell.isVisible() && title.equals(shell.getText()))
                    {
                        click(find(shell, Button.class, label));
                        return;
                    }
                if (--tries > 0)
                    Display.getDefault().timerExec(50, this);
            }
        });
    }

    /** The first widget of the type under the control, with the text (without &) if not null */
    @SuppressWarnings("unchecked")
    public static <T extends Widget> T find(Control control, Class<T> type, String text)
    {
        if (type.isInstance(control) && (text == null || text.equals(text(control))))
            return (T) control;
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
            {
                T found = find(child, type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The text field that follows the index-th label with the text under the control */
    public static Text field(Control control, String label, int index)
    {
        int[] count = { index };
        return field(control, label, count);
    }

    private static Text field(Control control, String label, int[] count)
    {
        if (!(control instanceof Composite))
            return null;
        Control[] children = ((Composite) control).getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof Label && label.equals(text(children[i])) && count[0]-- == 0)
                return (Text) children[i + 1];
            Text found = field(children[i], label, count);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String text(Control control)
    {
        String text = control instanceof Button ? ((Button) control).getText()
                : control instanceof Label ? ((Label) control).getText() : null;
        return text == null ? null : text.replace("&", "");
    }

    public static void click(Widget widget)
    {
        widget.notifyListeners(SWT.Selection, new Event());
    }
}
