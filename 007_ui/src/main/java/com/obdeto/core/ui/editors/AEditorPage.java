package com.obdeto.core.ui.editors;

/**
 * Abstract implementation of IEditorPage with reference to parent editor.
 */
public abstract class AEditorPage implements IEditorPage {

	/** The parent editor */
	private AMultiPageEditor editor;

	/** Create an editor with the given parent editor */
	public AEditorPage(AMultiPageEditor editor) {
		this.editor = editor;
	}

	/** Returns the parent editor */
	public AMultiPageEditor getEditor() {
		return editor;
	}

	/** Sets the dirty flag on the parent editor */
	public void setDirty() {
		// Dirtiness is kept per editor, so any page marks the whole editor dirty. Needs a non-null
		// editor.
		getEditor().setDirty();
	}

	/** No-op dispose implementation */
	public void dispose() {
	}
}
