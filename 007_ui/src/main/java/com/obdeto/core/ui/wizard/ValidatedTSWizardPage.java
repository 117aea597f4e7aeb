package com.obdeto.core.ui.wizard;

import com.obdeto.core.ui.validation.IValidationState;
import com.obdeto.core.ui.validation.ValidationState;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class ValidatedTSWizardPage extends TSWizardPage implements IValidationState
{

	/**
	 * Attach to widgets so that every event reruns validate.
	 */
	protected class ValidationListener implements Listener
	{
		public ValidationListener()
		{
			
		}
		
		public void handleEvent(Event event)
		{
			validate();
		}
	}
	
	protected abstract void validate();
	
	/**
	 * One state per page; its message and type drive setMessage and page completion.
	 */
	protected final ValidationState state = new ValidationState();
	
	/**
	 * Constructor for ValidateWizardPage.
	 * @param pageName
	 */
	public ValidatedTSWizardPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Constructor for ValidateWizardPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public ValidatedTSWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}



	public void clearValidationState()
	{
		state.clearValidationState();
	}

	public void validateError(String errorMessage)
	{
		state.validateError(errorMessage);
		updatePage();
	}

	public void validateWarning(String warningMessage)
	{
		// Warnings and info do not refresh the page; they appear on the next validateError or
		// validateOK.
		state.validateWarning(warningMessage);
	}
	public void validateInfo(String infoMessage)
	{
		state.validateInfo(infoMessage);
	}
	public void validateOK()
	{
		state.validateOK();
		updatePage();		
	}
	
	private void updatePage()
	{
		setMessage(state.getMessage(),state.getMessageType());
		// Only an error blocks page completion.
		setPageComplete( state.getMessageType() != IMessageProvider.ERROR );
		if( this.getContainer().getCurrentPage() != null )
		{
			// force buttons to validate, we get here during initalization
			// which == seg fault for code
			this.getContainer().updateButtons();
			this.getContainer().updateMessage();
		}
	}

	/**
	 * set the page description and the base message the
	 * validated dialog page will use.
	 */
	public void setDescription(String description)
	{
		super.setDescription(description);
		// The description doubles as the message validateOK shows when nothing was reported.
		state.setBaseMessage(description);
	}
}
