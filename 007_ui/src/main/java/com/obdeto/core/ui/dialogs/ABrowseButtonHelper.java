/*
 * Ties an SWT button to a browse action: selecting or default-selecting it calls browsePressed,
 * and the helper keeps the text field and dialog title that the subclass uses. A dialog gets that
 * title only when the subclass passes it to configureDialog.
 */
package com.obdeto.core.ui.dialogs;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Text;

public abstract class ABrowseButtonHelper
{
	private Button button;
	private Text associatedText;
	private String dialogText;

	public ABrowseButtonHelper(Composite mainComp, int style)
	{
		// Creates the button with the given parent and style, then wires it the same way as a
		// supplied button.
		this(new Button(mainComp, style));
	}

	public ABrowseButtonHelper(Button button)
	{
		this.button = button;
		button.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				browsePressed();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				browsePressed();
			}
		});
	}

	protected void configureDialog(Dialog dialog)
	{
		// With no title set, the dialog keeps its own title.
		if (dialogText != null)
			dialog.setText(dialogText);
	}

	protected abstract void browsePressed();

	public Button getButton()
	{
		return button;
	}

	public void setAssociatedText(Text t)
	{
		associatedText = t;
	}

	public Text getAssociatedText()
	{
		return associatedText;
	}

	public void setDialogText(String text)
	{
		dialogText = text;
	}

	public String getDialogText()
	{
		return dialogText;
	}

}
