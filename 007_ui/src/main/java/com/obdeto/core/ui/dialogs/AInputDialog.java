package com.obdeto.core.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * An input dialog with a title, a message, an input control made by the
 * subclass and a line for the error message, above the OK and Cancel buttons.
 */
public abstract class AInputDialog extends Dialog
{
    private final String title;

    private final String message;

    private Control inputControl;

    private Label errorMessageLabel;

    /**
     * @param title
     *            the dialog title, or null if none
     * @param message
     *            the dialog message, or null if none
     */
    public AInputDialog(Shell parentShell, String title, String message)
    {
        super(parentShell);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (title != null)
            shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        if (message != null)
        {
            Label label = new Label(composite, SWT.WRAP);
            label.setText(message);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
            label.setLayoutData(data);
        }
        inputControl = createInputControl(composite);
        errorMessageLabel = new Label(composite, SWT.NONE);
        errorMessageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return composite;
    }

    /** Creates the control in which the user gives the input */
    protected abstract Control createInputControl(Composite parent);

    protected Control getInputControl()
    {
        return inputControl;
    }

    /** The label showing the error message of the input */
    protected Label getErrorMessageLabel()
    {
        return errorMessageLabel;
    }
}
