package com.obdeto.core.ui.event;

/**
 * Abstract handler.
 */
public abstract class AbstractHandler {

	private final IHandlerContext context;

	/** Creates a new AbstractHandler */
	public AbstractHandler(IHandlerContext context) {
		this.context = context;
	}

	/** Returns the handler context */
	public IHandlerContext getContext() {
		return context;
	}

	/**
	 * Returns whether the handlers are active
	 * @return whether the handlers are active
	 */
	protected boolean areHandlersActive() {
		// Asked on every event, so switching the context affects all handlers sharing it at once.
		return context.areHandlersActive();
	}
}
