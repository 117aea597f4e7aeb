package com.obdeto.core.ui.event;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * CheckboxHandler is a SelectionListener for checkboxes.
 */
public abstract class CheckboxHandler extends AbstractHandler implements SelectionListener {

	public CheckboxHandler(IHandlerContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection is handled the same as a plain selection.
		widgetSelected(e);
	}

	/** {@inheritDoc} */
	public void widgetSelected(SelectionEvent e) {
		if (areHandlersActive()) {
			// Assumes the listener is attached only to a Button; any other widget throws
			// ClassCastException.
			Button button = (Button) e.widget;
			updateValue(e, button.getSelection());
		}
	}

	/**
	 * Subclasses should implement to update the value
	 * @param e the triggered event
	 * @param selected whether the checkbox is selected
	 */
	protected abstract void updateValue(SelectionEvent e, boolean selected);

}
