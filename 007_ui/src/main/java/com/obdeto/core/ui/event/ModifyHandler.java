package com.obdeto.core.ui.event;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * ModifyHandler is a ModifyListener for text boxes and combos.
 */
public abstract class ModifyHandler extends AbstractHandler implements ModifyListener {

	public ModifyHandler(IHandlerContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	public void modifyText(ModifyEvent e) {
		// Inactive contexts drop the event without reading the widget.
		if (areHandlersActive()) {
			updateValue(e, getNewValue(e));
		}
	}

	/**
	 * Returns the new value
	 * @param e ModifyEvent
	 * @return the new value
	 */
	protected String getNewValue(ModifyEvent e) {
		// Only Text, Combo and CCombo are read. Any other widget fails the assert, or gives an
		// empty string when assertions are off.
		Widget widget = e.widget;
		if (widget instanceof Text) {
			return ((Text) widget).getText();
		} else if (widget instanceof Combo) {
			return ((Combo) widget).getText();
		} else if (widget instanceof CCombo) {
			return ((CCombo) widget).getText();
		} else {
			assert false;
			return "";
		}
	}

	/**
	 * Subclasses should implement to update the value
	 * @param e the triggered event
	 * @param newValue the new value
	 */
	protected abstract void updateValue(ModifyEvent e, String newValue);

}
