package com.obdeto.core.ui.event;

/**
 * When areHandlersActive is false, handlers drop events and never call updateValue.
 */
public interface IHandlerContext {

	/**
	 * Returns whether the handlers are active
	 * @return whether the handlers are active
	 */
	public boolean areHandlersActive();

}
