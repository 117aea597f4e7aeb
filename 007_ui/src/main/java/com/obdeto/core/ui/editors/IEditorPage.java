package com.obdeto.core.ui.editors;

import org.eclipse.swt.widgets.Composite;

/**
 * Presents as an editor page within the MultiPageEditor.
 */
public interface IEditorPage {

	/**
	 * Creates the page in the parent container.
	 * @param parent the parent composite
	 */
	public void createControl(Composite parent);

	/** Sets the focus on the editor page */
	public void setFocus();

	/** Disposes the editor page data and resources */
	public void dispose();

}
