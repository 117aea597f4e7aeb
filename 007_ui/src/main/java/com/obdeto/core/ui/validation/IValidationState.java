package com.obdeto.core.ui.validation;

/**
 * Results may be reported in any order. Calling clearValidationState before each pass keeps
 * earlier results from lingering.
 */
public interface IValidationState
{
    /**
     * Clear the state and start over.
	 * Remember that this calls to the precedence notion will
	 * reset the validation state.
     */
    public void clearValidationState();
	
	
    /**
     * Validate an error.  This may override any existing state
     * but will notify the dialog of the addition of the state.
     * 
     * @param errorMessage
     */
    public void validateError(String errorMessage);
	
	
    /**
     * Validate a warning with this message.
     * 
     * @param warningMessage
     */
    public void validateWarning(String warningMessage);
	
	
    /**
     * Merely adds an informational message.  This will
     * not override an error or warning.
     * 
     * @param infoMessage
     */
    public void validateInfo(String infoMessage);
	
	
    /**
     * Validate OK to make this dialog valid if all 
     * throughout the dialog.
     */
    public void validateOK();
}
