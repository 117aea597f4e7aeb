/*
 * Dialog for managing hardware targets, with a name list on the left and the chosen target's edit
 * view on the right. The selection listener switches targets but first offers to save pending
 * edits through checkChangesLoss, and on Cancel it restores the old selection. Check Link starts a
 * CheckLinkThread that runs target.test(), while TestProgressMonitor streams raw output to the
 * edit view. The thread posts its results and the restored button state back to the UI thread with
 * syncExec. The flags skipSelectionProcessing, isChangingSelection and isClosing tie together the
 * listener, updateTarget, close and the worker thread.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.comm.ui.ProgressMonitorWithLog;
import com.obdeto.core.ui.SWTUtil;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * RegisteredTargets dialog class.
 */
public class RegisteredTargetsDialog extends TitleAreaDialog 
{
	// Model
	private TargetsModel targetsModel;
	
	// Selection and edit views
	private TargetsSelectionView targetsSelectionView;
	/**
	 * Created in createContents and set to null by close, so it must not be used after the dialog
	 * closes.
	 */
	private TargetsEditView targetsEditView;
	
	// Middle of the dialog
	private SashForm sashForm;
	
	// Progress composite
	private Composite progressMonitorComposite;
	/**
	 * Shared by the Check Link thread, which reads its cancel state, and by TestProgressMonitor,
	 * which wraps it.
	 */
	private ProgressMonitorPart progressMonitorPart; 

	// Buttons
	private Button newButton;
	private Button deleteButton;
	Button checkButton;
	private Button cancelButton;
	private Button closeButton;
	
	// flags to handle selection processing 
	private String currentTarget;
	/**
	 * Set around each programmatic setSelection so the listener ignores the selection event that
	 * the call itself fires.
	 */
	private boolean skipSelectionProcessing = false;
	/**
	 * True while the listener is moving to a different target; while it is true, updateTarget does
	 * not reselect the updated target, so the switch is not undone.
	 */
	private boolean isChangingSelection = false;
	private boolean isMaximized = false;
	/**
	 * The last check thread started; close stops it if one was ever created.
	 */
	private CheckLinkThread checkLinkThread;
	/**
	 * Set by close before the views are disposed; the worker thread checks it so it does not touch
	 * disposed widgets.
	 */
	private boolean isClosing = false;
	
	/**
	 * Check link thread class
	 */
	private class CheckLinkThread extends Thread {
		
		Target target;
		
		/**
		 * Constructor
		 * @param target
		 */
		public CheckLinkThread(Target target) {
			this.target = target;
			// Starting from the constructor means that building the object starts the check;
			// CheckButtonListener relies on this.
			start();
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			
			// A normal return reports Passed or Canceled, and an exception reports its message
			// plus Failed; in both cases the finally block restores the controls and disconnects
			// the target.
			try {
				target.test();
				
				// syncExec runs the update on the UI thread and blocks this thread until the
				// update is done.
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						
						// Checked again inside the runnable, because close can run between the
						// test ending and this runnable executing.
						if (isClosing) {
							return;
						}
						
						// test() can return normally after the user pressed Cancel, so the cancel
						// flag decides which result to report.
						if (progressMonitorPart.isCanceled()) {
							targetsEditView.showLog("\n\nTarget Check - Canceled");
						}
						else {
							targetsEditView.showLog("\n\nTarget Check - Passed");
						}
					}
					
				});
				
			} catch (final Exception e) {
				
				if (isClosing) {
					return;
				}
				
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						
						if (progressMonitorPart.isCanceled()) {
							targetsEditView.showLog("\nTarget Check - Canceled");
						}
						else {
							// The exception text is logged first, so the reason for the failure
							// appears just above the Failed line.
							targetsEditView.showLog(e.getMessage());
							targetsEditView.showLog("\nTarget Check - Failed");
						}
						
					}
					
				});
				
			} finally {
				
				// While closing, the UI is not restored, but the target is still disconnected,
				// directly on this thread.
				if (isClosing) {
					// The views are gone, but the target is still let go
					try {
						target.disConnect();
					} catch (Exception e) {
					}
					return;
				}
				
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						
						checkButton.setEnabled(true);
						
						// Detaches Cancel and clears the flag so that the next check does not
						// start out already canceled.
						progressMonitorPart.removeFromCancelComponent(cancelButton);
							
						progressMonitorPart.setCanceled(false);
						
						
						cancelButton.setEnabled(true);
					
						
						// Hides the progress row and re-enables the sash that CheckButtonListener
						// disabled, which lets the user select and edit again.
						progressMonitorComposite.setVisible(false);
						sashForm.setEnabled(true);
						
						try {
							// Any failure from disConnect is ignored.
							target.disConnect();
						} catch (Exception e) {
						}
					}
					
				});
				
				
			}
			
		}
		
	}
	
	/**
	 * Progress monitor that forwards raw log output to the edit view
	 */
	private class TestProgressMonitor extends ProgressMonitorWithLog {
		
		/**
		 * Constructor
		 */
		public TestProgressMonitor() {
			// Wraps the dialog's progress part; rawLog below sends each log chunk to the edit
			// view's log.
			super(progressMonitorPart);
		}
		
		/* (non-Javadoc)
		 * @see com.obdeto.core.comm.ui.ProgressMonitorWithLog#rawLog(java.lang.String)
		 */
		public void rawLog(String log) {
			targetsEditView.showLog(log);
		}
		
	}

	/**
	 * Selection listener class
	 */
	private class SelectionChangedListener implements ISelectionChangedListener {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {

			// if multiple targets are selected hide the edit view. 

			// Updates enabled state of buttons
			
			boolean hasSelection = !event.getSelection().isEmpty();
			// An empty selection gives size 0, so both flags are false and the event takes the
			// else branch; three selected targets also go there.
			boolean isSingleSelection = ((IStructuredSelection)event.getSelection()).size() == 1;
			
			// Done before the skip check, so that programmatic selections also hide or show the
			// edit view.
			targetsEditView.setVisible(isSingleSelection);
			
			if (skipSelectionProcessing) {
				// This happens when the user hasn't saved changes
				// We programmatically select the current target.. so ignore the event..
				return;
			}
			
			if (isSingleSelection) {
				
				
				// Targets are keyed by the toString of the selected element, which is the name
				// passed to the model.
				String selectedTarget = ((IStructuredSelection)event.getSelection()).getFirstElement().toString();
				// Clicking the target that is already shown does nothing, and no save prompt
				// appears.
				if (currentTarget != null && currentTarget.equals(selectedTarget)) {
					// The user has simply clicked on the same target again - Just return
					isChangingSelection = false; 
					return;
				}
				else {
					isChangingSelection = true;
				}
				
				
				// Check for unsaved changes, for the current target
				if (checkChangesLoss() == 2) {
					// The user has pressed cancel, restore the previous selection
					skipSelectionProcessing = true;	
					// 2 is the index of "&Cancel" in checkChangesLoss's buttons. The old target is
					// selected again with the skip flag set, so this listener does not handle that
					// event.
					targetsSelectionView.setSelection(currentTarget); // Make the current target selected again 
					skipSelectionProcessing = false;
					isChangingSelection = false;
					return;
				}

				// Reached after Yes (the edits were applied), after No (the edits are dropped), or
				// when nothing was dirty.
				currentTarget = selectedTarget;
				isChangingSelection = false;
				setErrorMessage(null);
				setMessage(null);

				// Show selected target's properties
				targetsEditView.showTarget(targetsModel.getTarget(selectedTarget));
				
				// A target in use is shown read-only: editing, Delete and Check Link are disabled
				// and a warning is shown.
				if (targetsModel.getTarget(selectedTarget).isInUse()) {
					setMessage("Target in use. All edits disabled",IMessageProvider.WARNING);
					targetsEditView.setEnabled(false);
					deleteButton.setEnabled(false);
					checkButton.setEnabled(false);
				}
				else {
					targetsEditView.setEnabled(true);
					deleteButton.setEnabled(hasSelection);
				}
				
				
				// Reselects the current target programmatically, with the skip flag set so that
				// this listener does not act on the event again.
				skipSelectionProcessing = true;	
				targetsSelectionView.setSelection(currentTarget);
				skipSelectionProcessing = false;
				
			}
			else {
				
				// Clearing currentTarget means the next single selection always counts as a
				// change, even if it is the target shown earlier.
				setErrorMessage(null);
				setMessage(null);
				// multiple targets are selected
				currentTarget = null;
				
				// For example, with two targets selected Delete is enabled and Check Link is
				// disabled, and with none selected both are disabled.
				deleteButton.setEnabled(hasSelection);
				checkButton.setEnabled(isSingleSelection);
				
			}
		}

	}
	
	/**
	 * New Button listener class.
	 */
	private class NewButtonListener extends SelectionAdapter {
	
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			// The model names the new target; the list is refreshed before the name is selected,
			// and that selection fires the listener, which shows the new target.
			String newTargetName = targetsModel.addNewTarget();
			targetsSelectionView.refresh();
			targetsSelectionView.setSelection(newTargetName);
		}
	}
	
	/**
	 * Delete Button listener class.
	 */
	private class DeleteButtonListener extends SelectionAdapter {
	
		/**
		 * Asks for confirmation and deletes the selected targets
		 * @param event
		 */
		public void widgetSelected(SelectionEvent event) {

			// Button index 0 ("&OK") is the default, and only that answer deletes.
			MessageDialog md = new MessageDialog(getShell(), "Confirm Target Deletion", null, 
					"Do you want to delete the selected target(s)?", MessageDialog.QUESTION, new String[] {"&OK", "&Cancel"}, 0);
			
			if (md.open() == 0) {
				
				// The index is taken before deletion so the same position can be selected after
				// the refresh, which puts the focus on the item that moved into the deleted slot.
				int selection = targetsSelectionView.getSelectionIndex();
				
				Object selections[] = targetsSelectionView.getSelections();
				
				for (int i=0; i< selections.length; i++) {
					// Each selected name is deleted, and the model is then saved once for the
					// whole batch.
					targetsModel.deleteTarget(selections[i].toString());
				}
				targetsModel.save();
				
				targetsSelectionView.refresh();
				targetsSelectionView.setSelection(selection);
				setErrorMessage(null);
			}
		}

	}

	/**
	 * Check Button listener class
	 */
	private class CheckButtonListener extends SelectionAdapter {
	
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			
			// Pending edits in the view are applied before the target is looked up and tested.
			targetsEditView.apply();
			
			Target target = targetsModel.getTarget(targetsSelectionView.getSelection());
			target.addProgressMonitor(new TestProgressMonitor());
			
			progressMonitorComposite.setVisible(true);
	        
			targetsEditView.clearLog();
			
			// Disabling the sash stops the selection and edits from changing during the check; the
			// thread's finally block enables it again.
			sashForm.setEnabled(false);
			
			// While attached, the Cancel button sets the cancel flag of progressMonitorPart; the
			// thread detaches it when it finishes.
			progressMonitorPart.attachToCancelComponent(cancelButton);
			
			checkButton.setEnabled(false);
			
			// The thread starts in its constructor, so this line returns at once and the UI stays
			// responsive.
			checkLinkThread = new CheckLinkThread(target);
			
		}

	}

	/**
	 * Close button listener class
	 */
	private class CloseButtonListener extends SelectionAdapter {
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			// Goes through the overridden close, so the unsaved-changes prompt and the thread
			// shutdown also apply here.
			close();
		}

	}
	
	/**
	 * Constructor
	 * @param shell the shell
	 */
	public RegisteredTargetsDialog(Shell shell) {
		super(shell);
		
		// The model comes from TargetsModel.getModel(), the source of the target list, edits and
		// deletions in this dialog.
		targetsModel = TargetsModel.getModel();
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// The super call also calls createButtonBar, so progressMonitorComposite and the Close
		// button exist before the content below is built.
		super.createContents(parent);
		
		getShell().setText("Hardware Targets");
		setTitleImage(CommUIPlugin.getDefault().getImage("icons/targetWizard.gif"));
		setTitle("Create and manage hardware targets");
		
		Composite dialogArea = (Composite) getDialogArea();
		
		Composite composite = new Composite(dialogArea, SWT.NONE);
		GridData gridData= new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		
		sashForm = new SashForm(composite, SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL_BOTH);
		sashForm.setLayoutData(gridData);
		
		// Left side - selection list
		
		final ScrolledComposite leftScrolledComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
				
		final Composite leftComposite = new Composite(leftScrolledComposite, SWT.NONE);
		
		leftScrolledComposite.setExpandHorizontal(true);
		leftScrolledComposite.setExpandVertical(true);
		leftScrolledComposite.setContent(leftComposite);
		
		populateLeftComposite(leftComposite);
		// The minimum size is computed after the children are added, so scrollbars appear once the
		// pane is smaller than its content.
		leftScrolledComposite.setMinSize(leftComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		targetsSelectionView.setInput(targetsModel);
		targetsSelectionView.addSelectionChangedListener(new SelectionChangedListener());

		
		// Right side - edit properties
		final ScrolledComposite rightScrolledComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		
		rightScrolledComposite.setExpandHorizontal(true);
		rightScrolledComposite.setExpandVertical(true);
		
		// The edit view gets this dialog so it can call back into updateTarget,
		// isDuplicateTargetName, save and toggleMaximize.
		targetsEditView = new TargetsEditView(rightScrolledComposite, this);
		rightScrolledComposite.setContent(targetsEditView);
				
		rightScrolledComposite.setMinSize(targetsEditView.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(gridData);
		
		// A 40/60 split between list and editor; toggleMaximize switches to 0/100 and back.
		sashForm.setWeights(new int[] {40,60});
		
		getShell().setBounds(100,100,800,600);
		// Stays hidden until the listener sees exactly one target selected.
		targetsEditView.setVisible(false);
		
		
		return composite;
	}

	/**
	 * Populate the left composite
	 * @param leftComposite 
	 * 
	 */
	private void populateLeftComposite(Composite leftComposite) {
		// Three columns: the label spans all three, and the New, Delete and Check Link buttons
		// follow.
		GridLayout gridLayout = new GridLayout(3, false);
		leftComposite.setLayout(gridLayout);
		Label targetsLabel = new Label(leftComposite, SWT.NONE);
		targetsLabel.setText("Targets:");
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		targetsLabel.setLayoutData(gridData);
		
		targetsSelectionView = new TargetsSelectionView(leftComposite);
		
		newButton = SWTUtil.createPushButton(leftComposite, "&New",CommUIPlugin.getDefault().getImage("icons/new.gif"));
		deleteButton = SWTUtil.createPushButton(leftComposite, "&Delete", CommUIPlugin.getDefault().getImage("icons/delete.gif"));
		checkButton = SWTUtil.createPushButton(leftComposite, "C&heck Link",CommUIPlugin.getDefault().getImage("icons/check.gif"));
		gridData = (GridData)checkButton.getLayoutData();
		gridData.horizontalAlignment = SWT.BEGINNING;
		
		// Add listeners
		newButton.addSelectionListener(new NewButtonListener());
		deleteButton.addSelectionListener(new DeleteButtonListener());
		checkButton.addSelectionListener(new CheckButtonListener());
		
		// Both buttons start disabled because nothing is selected yet.
		deleteButton.setEnabled(false);
		checkButton.setEnabled(false);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		
		// Replaces the default button bar with two columns: a progress row (the monitor plus
		// Cancel) and the Close button.
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginHeight = 5;
		layout.marginWidth = 8;
		composite.setLayout(layout);
		
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		progressMonitorComposite = new Composite(composite, SWT.NONE);
		
		layout= new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns= 2;
		progressMonitorComposite.setLayout(layout);

		progressMonitorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout pmLayout = new GridLayout();
		progressMonitorPart = new ProgressMonitorPart(progressMonitorComposite, pmLayout);
		progressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// No listener is added here; Cancel is attached to the progress part only while a check
		// runs.
		cancelButton = SWTUtil.createPushButton(progressMonitorComposite, "Cancel", null);
		
		// Hidden until CheckButtonListener shows it.
		progressMonitorComposite.setVisible(false);
		
		closeButton = SWTUtil.createPushButton(composite, "Close", null);
		closeButton.addSelectionListener(new CloseButtonListener());
		return composite;
	}
	
	/**
	 * Update a target
	 * @param oldTarget
	 * @param newTarget
	 */
	public void updateTarget(Target oldTarget, Target newTarget) {
		
		// After the update, the list is refreshed and the target is reselected by its new name,
		// because the edit may have renamed it.
		targetsModel.updateTarget(oldTarget, newTarget);
		
		targetsSelectionView.refresh();
		
		// Skipped during a selection change, where reselecting newTarget would override the target
		// the user just chose.
		if (!isChangingSelection) {
			skipSelectionProcessing = true;
			targetsSelectionView.setSelection(newTarget.getTargetName());
			skipSelectionProcessing = false;
		}
	}
	
	/**
	 * Check if there are any changes that can be lost - Prompt the user to save
	 * them, if thre are any dirty fields
	 * @return the result of the message dialog
	 */
	private int checkChangesLoss() {
		
		// Stays 0 (proceed) when nothing is dirty or the edits cannot be saved; otherwise it holds
		// the answer: 0 Yes, 1 No, 2 Cancel.
		int confirmation = 0;
		
		// Check for unsaved changes, for the current target
		if (targetsEditView.isDirty()) {
			if (targetsEditView.canSave()) {
				MessageDialog md = new MessageDialog(getShell(), "Save Changes?", null, 
						currentTarget + " has unsaved changes. Do you want to save the changes?", 
						MessageDialog.QUESTION, new String[] {"&Yes", "&No", "&Cancel"}, 0);
				confirmation = md.open();
				if (confirmation == 0) {
					// Save changes of the currently selected target
					targetsEditView.apply();
				}
			}
		}
	
		return confirmation;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	public boolean close() {
		
		// Cancel in the save prompt keeps the dialog open; returning false tells the caller that
		// it did not close.
		if (checkChangesLoss() == 2) {
			return false;
		}
		
		// Set before the thread is stopped and the views are disposed, so the thread's UI
		// runnables return early.
		isClosing = true;
		
		if (checkLinkThread != null) {
			// Sets the cancel flag first, so any report that still runs reads Canceled, then stops
			// the thread.
			progressMonitorPart.setCanceled(true);
			checkLinkThread.stop();
			
		}
		
		// The views are disposed and the fields set to null before the shell is closed by
		// super.close().
		targetsSelectionView.dispose();
		targetsEditView.dispose();
		targetsSelectionView = null;
		targetsEditView = null;
		return super.close();
	}
	
	/**
	 * Make the dialog bigger and smaller
	 */
	public void toggleMaximize() {
		// Toggles between the 40/60 split and 0/100, which hides the list so the editor gets the
		// full width.
		if (isMaximized) {
			sashForm.setWeights(new int[]{40, 60});
			isMaximized = false;
		}
		else {
			sashForm.setWeights(new int[]{0, 100});
			isMaximized = true;
		}
	}
	
	/**
	 * Check whether a target with the given name already exists
	 * @param targetName
	 * @return true if the name is already used
	 */
	public boolean isDuplicateTargetName(String targetName) {
		// Delegates to the model, whose method is spelled isDuplicateTargetname.
		return targetsModel.isDuplicateTargetname(targetName);
	}
	
	/**
	 * Set the current selection to target
	 * @param target
	 */
	public void setSelection(String target) {
		// Goes through the selection view, so the selection listener runs unless
		// skipSelectionProcessing is set.
		targetsSelectionView.setSelection(target);
	}
	
	/**
	 * Return the currently selected target name
	 * @return the selected target name
	 */
	public String getSelection() {
		return targetsSelectionView.getSelection();
	}
	
	public void save() {
		// Saves the whole model, not just the selected target.
		targetsModel.save();
	}
}
