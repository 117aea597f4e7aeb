package com.obdeto.core.ui.validation;

import com.obdeto.core.ui.CoreUIPlugin;
import com.obdeto.core.ui.dialogs.WarningDialog;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a class that both allows me to validate state and then
 * update the wizard page and dialog page(s) underneath.  This
 * goes with the concept of precedence for messages.  This table
 * can be used to match what I do with the message.
 * DialogPage type | New Message Type | Effect 
 *     --- I can't get based on precedence ---
 * Null       Null                 Set message and continue
 * Info       Info                 ignored unless same type overrides
 * Info       Warning              Set new message
 * Info       Error                Set new message
 * Warning    Info                 Ignored
 * Warning    Warning              Multiple warning message, or replace if same type overrides
 * Warning    Error                Set new message
 * Error      NULL                 Ignore
 * Error      Info                 Ignored
 * Error      Warning              Ignore
 * Error      Error                Ignored unless same type overrides
 * Based on this table, I have some basic rules of going through
 * the table:
 * 
 * 1) I can't replace the most important message, but there's two
 * levels of what level of message I need to look at.
 * 2) Setting tells me if I can replace a message of the same type.
 * For Warning Warning a multiple warning message can be shown
 * instead so they know there is more than one.
 * We can do things like override OK at the very end
 */
public class ValidationState implements IValidationState, IMessageProvider
{
	// note, this is a common behavior
	private boolean sameTypeOverrides = false;
	/**
	 * Stays NONE until something is reported; validateOK applies the base message only while it is
	 * NONE.
	 */
	private int messageType = IMessageProvider.NONE;
	private String message = "";
	/**
	 * Every reported message goes here, even one that loses precedence, and openWarningDialog
	 * shows them all as statuses.
	 */
	private List additionalMessages = new LinkedList();
	private String baseMessage = "";
	/**
	 * When set, a second warning shows this text instead of either warning, whatever
	 * sameTypeOverrides says.
	 */
	private String multipleWarningMessage = null;
	
	public ValidationState(String baseMessage)
	{
		this.baseMessage = baseMessage;
	}

	public ValidationState()
	{
		
	}
	/**
	 * @return Returns the message to be used for this item.
	 */
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter what the dialogs show.
	 */
	public List getAdditionalMessages()
	{
		return additionalMessages;
	}
	
	/**
	 * @return Returns the messageType.
	 */
	public int getMessageType()
	{
		return messageType;
	}
	
	public void setBaseMessage(String baseMessage) {
		this.baseMessage = baseMessage;
	}
	
	public String getBaseMessage() {
		return this.baseMessage;
	}

	/**
	 * Set to true if you want same type messages
	 * to override the current message.
	 * 
	 * @param b true if same type messages can overwrite original messages.
	 */
	public void setSameTypeOverrides(boolean b) {
		sameTypeOverrides  = b;
	}
	
	public void setMultipleWarningMessage(String message) {
		this.multipleWarningMessage = message;
	}
	

	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.validation.IValidationState#clearValidationState()
	 */
	public void clearValidationState()
	{
		// baseMessage, sameTypeOverrides and multipleWarningMessage keep their values.
		this.messageType = IMessageProvider.NONE;
		this.message = "";
		this.additionalMessages.clear();
	}

	
	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.validation.IValidationState#validateError(java.lang.String)
	 */
	public void validateError(String errorMessage)
	{
		// Recorded before the precedence check, so the list keeps every error.
		additionalMessages.add(
				new Status(IStatus.ERROR,CoreUIPlugin.getDefault().getPluginId(),IMessageProvider.ERROR,
						errorMessage,null));
		// An error displaces anything else; a second error replaces the first only when
		// sameTypeOverrides is set.
		if( messageType == IMessageProvider.ERROR )
		{
			// we only go fwd if we can replace a error with
			// another error.
			if( !sameTypeOverrides )
			{
				return;
			}
		}
		this.messageType = IMessageProvider.ERROR;
		this.message = errorMessage;
	}


	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.validation.IValidationState#validateWarning(java.lang.String)
	 */
	public void validateWarning(String warningMessage)
	{
		additionalMessages.add(
				new Status(IStatus.WARNING,CoreUIPlugin.getDefault().getPluginId(),IMessageProvider.WARNING,
						warningMessage,null));
		// A warning never displaces an error.
		if( messageType == IMessageProvider.ERROR )
		{
			return;
		}
		if( messageType == IMessageProvider.WARNING )
		{
			// Example: two warnings with multipleWarningMessage set show that text. Without it,
			// the first warning stays unless sameTypeOverrides is set.
			if( multipleWarningMessage != null )
			{
				this.message = multipleWarningMessage;
			}
			else
			{
				if( !sameTypeOverrides )
				{
					return;
				}
				this.message = warningMessage;
			}
		}
		else
		{
			this.message = warningMessage;
		}
		this.messageType = IMessageProvider.WARNING;
	}


	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.validation.IValidationState#validateInfo(java.lang.String)
	 */
	public void validateInfo(String infoMessage)
	{
		additionalMessages.add(
				new Status(IStatus.INFO,CoreUIPlugin.getDefault().getPluginId(),IMessageProvider.INFORMATION,
						infoMessage,null));
		// Info only fills an empty state or replaces earlier info.
		if( messageType == IMessageProvider.ERROR || messageType == IMessageProvider.WARNING )
		{
			return;
		}
		// we could have the WARNING case as well here, the outcome is the same for most cases.
		if( messageType == IMessageProvider.INFORMATION )
		{
			if( !sameTypeOverrides )
			{
				return;
			}
		}
		this.messageType = IMessageProvider.INFORMATION;
		this.message = infoMessage;
	}


	/* (non-Javadoc)
	 * @see com.obdeto.core.ui.validation.IValidationState#validateOK()
	 */
	public void validateOK()
	{
		// Once anything has been reported, message and type are left alone, so OK never hides a
		// result. messageType stays NONE either way.
		if( messageType == IMessageProvider.NONE )
		{
			this.message = baseMessage;
		}
	}

	public int openWarningDialog(Shell shell, String title, String message) {
		// Every status reported since the last clear, in the order reported.
		IStatus[] status = (IStatus[]) additionalMessages.toArray(new IStatus[additionalMessages.size()]);

		WarningDialog dialog = new WarningDialog(shell, title, message, status);
		return dialog.open();
	}
	
	public int openWarningDialog(Shell shell, String title, String message, String okButton, String cancelButton, boolean includeDetailButton)
	{
		IStatus[] status = (IStatus[]) additionalMessages.toArray(new IStatus[additionalMessages.size()]);

		WarningDialog dialog = new WarningDialog(shell, title, message, status, okButton, cancelButton, includeDetailButton);
		return dialog.open();		
	}
}
