package com.obdeto.core.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An input dialog with a combo box.
 * 
 */
public class ComboDialog extends AInputDialog
{
	private final String[] choices;

	/**
	 * The initial input string; initially empty,
	 */
	private final String initialValue;

	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private final IInputValidator validator;

	private String chosenValue;

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * <Code>Dialog.open()</code> will return <code>Dialog.OK</code> if the user
	 * pushes the OK button.
	 * 
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialValue
	 *            the initial input value, or <code>null</code> if none
	 *            (equivalent to the empty string)
	 * @param choices
	 *            the items offered in the combo box
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 */
	public ComboDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			String[] choices, IInputValidator validator)
	{
		super(parentShell, dialogTitle, dialogMessage);
		this.choices = choices;
		// Null is normalised to "" so that the setText and length() calls in
		// createButtonsForButtonBar never see null.
		if (initialValue == null)
		{
			this.initialValue = "";
		}
		else
		{
			this.initialValue = initialValue;
		}
		this.validator = validator;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons by default
		super.createButtonsForButtonBar(parent);

		// do this here because setting the text will set enablement on the ok
		// button
		Combo combo = (Combo) getInputControl();
		// Selecting 0 to the length highlights the whole initial value, so typing replaces it.
		combo.setFocus();
		combo.setText(initialValue);
		combo.setSelection(new Point(0, initialValue.length()));
	}

	public Control createInputControl(Composite parent)
	{
		Combo combo = new Combo(parent, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(choices);

		// Every edit revalidates, including the initial setText in createButtonsForButtonBar. The
		// OK button must exist by then.
		combo.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent ev)
			{
				validateInput();
			}

		});

		return combo;
	}

	/**
	 * Returns the string typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getValue()
	{
		// Null until OK is pressed, and stays null after cancel.
		return chosenValue;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	public void okPressed()
	{
		// Get the input value before it's disposed
		chosenValue = ((Combo) getInputControl()).getText();
		// Must follow the read above, because super.okPressed closes the dialog and disposes the
		// combo.
		super.okPressed();
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput()
	{
		// A null message means valid. It clears the label and enables OK, and any non-null message
		// disables OK.
		String errorMessage = null;
		if (validator != null)
		{
			errorMessage = validator.isValid(((Combo) getInputControl()).getText());
		}
		getErrorMessageLabel().setText(errorMessage == null ? "" : errorMessage);
		getButton(IDialogConstants.OK_ID).setEnabled(errorMessage == null);
		// Forces an immediate repaint so the message shows while typing.
		getErrorMessageLabel().getParent().update();
	}

}
