/*
 * Drives a real wizard dialog and, separately, a bare validation state. NamePage checks its name
 * field and reports an error, a warning or its description. The first test types five names,
 * records whether Next is enabled and which message shows, and clicks Next when it can.
 * nextPressed vetoes leaving the page for "stay", so only "go" reaches LastPage. The second test
 * feeds info, warning and error messages into a ValidationState and checks which one is reported.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;

import com.obdeto.core.ui.text.CompoundTextValidator;
import com.obdeto.core.ui.text.TextHelper;
import com.obdeto.core.ui.validation.ValidationState;
import com.obdeto.core.ui.wizard.TSWizard;
import com.obdeto.core.ui.wizard.TSWizardPage;
import com.obdeto.core.ui.wizard.ValidatedTSWizardPage;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** J8: validated dialogs and wizards, with the text validators. */
public class ValidationTest
{
    /** A page that wants a name; "stay" keeps the wizard on it */
    static class NamePage extends ValidatedTSWizardPage
    {
        /**
         * Set in createControl, so it is null until the wizard builds the page's control.
         */
        TextHelper name;

        NamePage()
        {
            super("name");
            // The description is what getMessage returns once the name is valid, as the last two
            // steps of the first test show.
            setDescription("Give a name");
        }

        public void createControl(Composite parent)
        {
            name = new TextHelper(parent, SWT.BORDER);
            name.setValidator(CompoundTextValidator.newTSFilenameValidator());
            name.getText().addListener(SWT.Modify, new ValidationListener());
            setControl(name.getText());
            // Validating once at creation makes the empty starting text show its error before any
            // edit.
            validate();
        }

        protected void validate()
        {
            // Each pass starts from an empty state. The second test shows that clearing returns
            // the state to its default message.
            clearValidationState();
            if (!name.isValid())
                validateError(name.formatErrorCode("Name"));
            // For "old." the validator's error is reported instead of this warning, because an
            // error outranks a warning.
            if (name.getValue().startsWith("old"))
                validateWarning("Old names are kept for a while");
            validateOK();
        }

        public boolean nextPressed()
        {
            // Returning false keeps the wizard on this page even though Next is enabled. So "stay"
            // is valid but is not left, and only "go" moves on.
            return !"stay".equals(name.getValue());
        }
    }

    static class LastPage extends TSWizardPage
    {
        int shown;

        LastPage()
        {
            super("last");
        }

        public void createControl(Composite parent)
        {
            setControl(new Label(parent, SWT.NONE));
        }

        public void pageShown()
        {
            // Counts each time the page is shown. The test expects exactly one, from the single
            // move caused by "go".
            shown++;
        }
    }

    @Test
    public void wizardPageValidatesAndVetoesLeaving() throws Exception
    {
        final NamePage first = new NamePage();
        final LastPage last = new LastPage();
        String steps = UI.run(() -> {
            TSWizard wizard = new TSWizard()
            {
                public void addPages()
                {
                    addPage(first);
                    addPage(last);
                }

                public boolean performFinish()
                {
                    return true;
                }
            };
            WizardDialog dialog = new WizardDialog(new Shell(UI.display()), wizard);
            // Without blocking, open returns at once, so the test can drive the dialog from the
            // same UI thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Button next = (Button) UI.find(dialog.getShell(), Button.class, "Next >");
            StringBuilder out = new StringBuilder();
            // The trace runs as follows. "" is empty. "bad name" holds a space. "old." ends with a
            // dot. "stay" is valid but its click is vetoed. "go" is valid and moves to the last
            // page.
            for (String name : new String[] { "", "bad name", "old.", "stay", "go" })
            {
                first.name.getText().setText(name);
                // The message is read before the click, so for "go" it is still the first page's
                // description.
                out.append(next.getEnabled() ? "+" : "-").append(first.getMessage()).append('|');
                if (next.getEnabled())
                    UI.click(next);
            }
            // The dialog's current page goes through convertDelegate before the identity check
            // against last.
            out.append(wizard.convertDelegate(dialog.getCurrentPage()) == last).append(last.shown);
            dialog.close();
            return out.toString();
        });
        assertEquals("-Name cannot be empty.|-Name must contain only alphanumeric or -_. characters.|"
                + "-Name cannot end with .|+Give a name|+Give a name|true1", steps);
    }

    @Test
    public void messagesFollowPrecedence() throws Exception
    {
        // The default message is reported when no info, warning or error is set.
        ValidationState state = new ValidationState("All fine");
        state.setMultipleWarningMessage("Several warnings");
        state.validateInfo("info");
        state.validateWarning("w1");
        state.validateInfo("ignored");
        state.validateWarning("w2");
        // Two warnings give the multiple-warning text instead of either warning. The info messages
        // do not outrank them.
        assertEquals("Several warnings", state.getMessage());
        state.validateError("e1");
        state.validateError("e2");
        state.validateOK();
        // The first error is reported, and the later e2 does not replace it.
        assertEquals("e1", state.getMessage());
        assertEquals(IMessageProvider.ERROR, state.getMessageType());
        // All six messages given since creation are kept, including the infos and warnings that
        // lost.
        assertEquals(6, state.getAdditionalMessages().size());
        state.clearValidationState();
        state.validateOK();
        // After clearing, OK alone returns to the default message.
        assertEquals("All fine", state.getMessage());
    }
}
