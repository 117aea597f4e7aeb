package com.obdeto.core.ui.event;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * RadioHandler is a SelectionListener for radio buttons.
 */
public abstract class RadioHandler extends AbstractHandler implements SelectionListener {

	public RadioHandler(IHandlerContext context) {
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
			// SWT also fires this on the radio button being deselected; check button.getSelection
			// to tell the two apart.
			updateValue(e, (Button) e.widget);
		}
	}

	/**
	 * Subclasses should implement to update the value
	 * @param e the triggered event
	 * @param button the button that was selected
	 */
	protected abstract void updateValue(SelectionEvent e, Button button);

}
