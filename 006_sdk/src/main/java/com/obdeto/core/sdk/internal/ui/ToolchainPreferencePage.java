/*
 * Implements a workbench preference page that lists the toolchains known to the toolchain manager
 * and lets the user add, edit and remove them. Changes are staged in three collections (new,
 * altered, removed) and merged over the manager's list by getToolchains() to feed the table, so
 * nothing touches disk until performOk(). performOk() applies the staged changes in a fixed order:
 * removals, then alterations, then new toolchains. The wizard and editor dialogs call back into
 * the public query methods to check ids and editability against this staged state. Without a
 * checked-out license the page shows only a license error control.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.licensing.LicenseUI;
import com.obdeto.core.ui.table.ColumnDataLabelProvider;
import com.obdeto.core.ui.table.ColumnDataSorter;
import com.obdeto.core.ui.table.IColumnDataProvider;
import com.obdeto.core.ui.table.RatioColumnResizeListener;
import com.obdeto.core.ui.validation.IValidationState;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ToolchainPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage
{
	/**
	 * Feeds the three table columns (name, path, type label) to the shared label provider and
	 * sorter; cells are read-only because canModify always answers false and setData ignores its
	 * input.
	 */
	private static class ToolchainDataProvider
		implements IColumnDataProvider
	{
		public Object getData(final Object tableElement, final int columnIndex)
		{
			final IToolchain tc = (IToolchain) tableElement;
			switch (columnIndex)
			{
				case 0:
					return tc.getName();

				case 1:
					return tc.getPath().toString();

				case 2:
					return getTypeString(tc.getType());
			}

			// Any column index other than 0 to 2 gets null.
			return null;
		}

		public boolean canModify(final Object tableElement, final int columnIndex)
		{
			return false;
		}

		public void setData(final Object tableElement, final int columnIndex, final Object columnData)
		{
		}
	}

	/**
	 * Maps the id a toolchain had in the manager to the transient copy that will replace it;
	 * repeated edits of the same toolchain overwrite one entry, because the key is always the
	 * original id.
	 */
	private Map alteredToolchains = new HashMap();
	/**
	 * Toolchains added on this page that exist only in memory; edits of these are swapped in place
	 * here rather than recorded in alteredToolchains.
	 */
	private Set newToolchains = new HashSet();
	/**
	 * Holds the manager's own toolchain objects, not transient copies, so getToolchains() can
	 * filter them out and internalPerformOk() can pass them to removeToolchain().
	 */
	private Set removedToolchains = new HashSet();
	private TableViewer tcTable;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private IToolchainManager tcManager;
	private Control noLicenseControl;
	private boolean isLicenseValid = false;
	private SdkPlugin plugin;

	// ------------------------------------------------------------------------

	public ToolchainPreferencePage()
	{
		super(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Title"));
		noDefaultAndApplyButton();
		plugin = SdkPlugin.getDefault();
		// The license is checked once here; createContents, performOk and the description all
		// branch on this cached result.
		isLicenseValid = plugin.getLicense().isCheckedOut( plugin );
		if (isLicenseValid) setDescription(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Desc"));
	}

	// ------------------------------------------------------------------------

	static String getTypeString(final int tcType)
	{
		// Native, team and obdeto toolchains share the all-users label; an unknown type yields an
		// empty string so the type column shows a blank cell.
		switch (tcType)
		{
			case IToolchain.TYPE_NATIVE:
			case IToolchain.TYPE_TEAM_DESCRIPTIVE:
			case IToolchain.TYPE_OBDETO:
				return SdkUIPlugin.getDefault().getMessage(
					"ToolchainPreferencePage_AllUsers");

			case IToolchain.TYPE_USER_DESCRIPTIVE:
				return SdkUIPlugin.getDefault().getMessage(
					"ToolchainPreferencePage_CurrentUser");

			case IToolchain.TYPE_WORKSPACE_DESCRIPTIVE:
				return SdkUIPlugin.getDefault().getMessage(
					"ToolchainPreferencePage_Workspace");
		}

		return "";
	}

	// ------------------------------------------------------------------------
	// IWorkbenchPreferencePage Overrides
	// ------------------------------------------------------------------------

	public void init(final IWorkbench workbench)
	{
		tcManager = SdkPlugin.getToolchainManager();
	}

	// ------------------------------------------------------------------------
	// PreferencePage Overrides
	// ------------------------------------------------------------------------

	protected Control createContents(final Composite parent)
	{
		if( isLicenseValid )
		{
			final Composite mainComp = new Composite(parent, SWT.NONE);
			mainComp.setLayout(new GridLayout(2, false));
			mainComp.setLayoutData(new GridData(GridData.FILL_BOTH));
	
			final Label tableTitle = new Label(mainComp, SWT.LEFT);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			tableTitle.setLayoutData(gridData);
			tableTitle.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_TableTitle"));
	
			final Table table = new Table(mainComp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
	
			TableColumn column1 = new TableColumn(table, SWT.NONE);
			column1.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_TCName"));
	
			TableColumn column2 = new TableColumn(table, SWT.NONE);
			column2.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_TCLocation"));
	
			TableColumn column3 = new TableColumn(table, SWT.NONE);
			column3.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_TCType"));
	
			// The weights 5, 5 and 3 are given to the name, location and type columns in that
			// order.
			table.addControlListener(new RatioColumnResizeListener(new int[]{5, 5, 3}));
	
			tcTable = new TableViewer(table);
			final ToolchainDataProvider dataProvider = new ToolchainDataProvider();
			final ColumnDataSorter sorter = new ColumnDataSorter(dataProvider);
			sorter.addSortToViewer(tcTable);
			new ColumnDataLabelProvider(dataProvider).addProviderToViewer(tcTable);
	
			tcTable.setContentProvider(new ArrayContentProvider());
			tcTable.addSelectionChangedListener( 
				new ISelectionChangedListener (){ public void selectionChanged( SelectionChangedEvent evt ){ updateButtons(); } } 
			);
			tcTable.addDoubleClickListener( new IDoubleClickListener(){ public void doubleClick( DoubleClickEvent e ){ editClicked(); } } );
	
			final Composite buttonComp = new Composite(mainComp, SWT.NONE);
			buttonComp.setLayout(new GridLayout(1, false));
			buttonComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	
			addButton = new Button(buttonComp, SWT.PUSH);
			addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			addButton.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Add"));
			addButton.addListener(SWT.Selection,
				new Listener()
				{
					public void handleEvent( Event evt ){ addClicked(); }
				}
			);
	
			editButton = new Button(buttonComp, SWT.PUSH);
			editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			editButton.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Edit"));
			editButton.addListener(SWT.Selection,
				new Listener()
				{
					public void handleEvent( Event evt ){ editClicked(); }
				}
			);
	
			removeButton = new Button(buttonComp, SWT.PUSH);
			removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			removeButton.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Remove"));
			removeButton.addListener(SWT.Selection,
				new Listener()
				{
					public void handleEvent( Event evt ){ removeClicked(); }
				}
			);
	
			// The input must be set before updateButtons(), which reads the item count and
			// selection of the table.
			resetTableInput();
			updateButtons();
	
			return mainComp;
		}
		
		// If there is no valid license, show the license error composite
		
		noLicenseControl = LicenseUI.newLicenseErrorComposite( parent, plugin, plugin.getLicense() );
		// Keeping this control in a field lets doComputeSize() size the page to the error
		// composite.
		return noLicenseControl;
	}
	/**
	 * Looks up a staged new toolchain by comparing the given id with each element's getId();
	 * returns null when none matches.
	 */
	private IToolchain findNewToolchain(final StringId id)
	{
		for (Iterator it = newToolchains.iterator(); it.hasNext();)
		{
			IToolchain current = (IToolchain) it.next();
			if (id.equals(current.getId()))
			{
				return current;
			}
		}

		return null;
	}

	/**
	 * Matches against the ids of the transient replacements, not the map keys, so a renamed
	 * toolchain is found under its new id.
	 */
	private IToolchain findAlteredToolchain(final StringId newId)
	{
		for (Iterator it = alteredToolchains.values().iterator();
			it.hasNext();)
		{
			IToolchain current = (IToolchain) it.next();
			if (newId.equals(current.getId()))
			{
				return current;
			}
		}
		return null;
	}

	/**
	 * Native and obdeto toolchains are never editable. A descriptive toolchain is editable unless
	 * its descriptor file exists and is not writable, so a file not yet written still counts as
	 * editable.
	 */
	public boolean isEditable(final IToolchain tc)
	{
		switch (tc.getType())
		{
			case IToolchain.TYPE_NATIVE:
			case IToolchain.TYPE_OBDETO:
			{
				return false;
			}

			case IToolchain.TYPE_WORKSPACE_DESCRIPTIVE:
			case IToolchain.TYPE_USER_DESCRIPTIVE:
			case IToolchain.TYPE_TEAM_DESCRIPTIVE:
			{
				final File descriptorFile = tc.getDescriptorFile();
				if (descriptorFile.exists() && !descriptorFile.canWrite() )
				{
					return false;
				}

				return true;
			}
		}

		// Unknown types are treated as read-only.
		return false;
	}

	/**
	 * Gives the message shown for a toolchain that isEditable() rejects; for descriptive types
	 * only an existing but unwritable descriptor gets a specific reason, and the other branches,
	 * which isEditable() would accept, return the logic-error message.
	 */
	public String getReadOnlyReason(final IToolchain tc)
	{
		switch (tc.getType())
		{
			case IToolchain.TYPE_NATIVE:
				return SdkUIPlugin.getDefault().getMessage(
					"ToolchainPreferencePage_ReadOnlyTC_NativeTC");

			case IToolchain.TYPE_OBDETO:
				return SdkUIPlugin.getDefault().getMessage(
					"ToolchainPreferencePage_ReadOnlyTC_ObdeToTC");

			case IToolchain.TYPE_WORKSPACE_DESCRIPTIVE:
			case IToolchain.TYPE_USER_DESCRIPTIVE:
			case IToolchain.TYPE_TEAM_DESCRIPTIVE:
			{
				final File descriptorFile = tc.getDescriptorFile();
				if (!descriptorFile.exists())
				{
					return SdkUIPlugin.getDefault().getMessage( "ToolchainPreferencePage_ReadOnlyTC_LogicError" );
				}
				if (!descriptorFile.canWrite())
				{
					return SdkUIPlugin.getDefault().getMessage( "ToolchainPreferencePage_ReadOnlyTC_NoWriteAccess" );
				}

				return SdkUIPlugin.getDefault().getMessage( "ToolchainPreferencePage_ReadOnlyTC_LogicError" );
			}
		}

		return SdkUIPlugin.getDefault().getMessage( "ToolchainPreferencePage_ReadOnlyTC_LogicError" );
	}

	/**
	 * Newly staged toolchains can always be dropped. Otherwise the check runs on the manager's
	 * original object, found through the original id, because removal deletes its descriptor file
	 * and that needs write access to the file's parent directory.
	 */
	public boolean isRemovable(final IToolchain tc)
	{
		if (newToolchains.contains(tc))
		{
			return true;
		}

		final StringId oldId = findOldId(tc);
		final IToolchain oldToolchain = tcManager.getToolchain(oldId);
		switch (oldToolchain.getType())
		{
			case IToolchain.TYPE_NATIVE:
			case IToolchain.TYPE_OBDETO:
				return false;

			case IToolchain.TYPE_WORKSPACE_DESCRIPTIVE:
			case IToolchain.TYPE_USER_DESCRIPTIVE:
			case IToolchain.TYPE_TEAM_DESCRIPTIVE:
			{
				final File descriptorFile = oldToolchain.getDescriptorFile();
				return descriptorFile.getParentFile().canWrite();
			}
		}

		return false;
	}

	/**
	 * Ids of staged new toolchains and of altered copies are taken. An id still registered in the
	 * manager is taken unless that toolchain is staged for removal, so the old id of a renamed
	 * toolchain stays taken until Ok is pressed.
	 */
	public boolean isIdTaken(final StringId id)
	{
		if (findNewToolchain(id) != null)
		{
			return true;
		}
		if( findAlteredToolchain( id ) != null )
		{
			return true;
		}

		if (tcManager.getToolchain(id) != null)
		{
			if (removedToolchains.contains(tcManager.getToolchain(id)))
			{
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * True when the given transient copy is the staged replacement stored under this id, meaning
	 * the edit keeps or restores the toolchain's original id; callers can use this to accept an id
	 * that isIdTaken() reports as taken.
	 */
	public boolean isRenameToOriginal(final IToolchain possiblyTransient, final StringId id)
	{
		if (alteredToolchains.get(id) == possiblyTransient)
		{
			return true;
		}

		return false;
	}

	/**
	 * Resolves an id against the staged state in the order new, altered, manager. A manager
	 * toolchain is hidden if it has been replaced by an altered copy, since its id is then a key
	 * in alteredToolchains, or if it is staged for removal.
	 */
	public IToolchain getToolchain(final StringId id)
	{
		IToolchain ret = findNewToolchain(id);
		if (ret != null)
		{
			return ret;
		}

		ret = findAlteredToolchain(id);
		if (ret != null)
		{
			return ret;
		}

		ret = tcManager.getToolchain(id);
		if (alteredToolchains.containsKey(id) || removedToolchains.contains(ret))
		{
			ret = null;
		}

		return ret;
	}

	/**
	 * Builds the table input: the manager's toolchains in manager order, each swapped for its
	 * altered copy when one is keyed by its id, with removed ones left out, followed by every
	 * staged new toolchain. Example: manager has A and B, A is edited to A' and C is added, so the
	 * result is A', B, C.
	 */
	public List getToolchains()
	{
		IToolchain[] existingToolchains = tcManager.getToolchains();
		List tcList = new ArrayList(existingToolchains.length + newToolchains.size());
		for (int i = 0; i < existingToolchains.length; ++i)
		{
			Object modified = alteredToolchains.get(existingToolchains[i].getId());
			if (!removedToolchains.contains(existingToolchains[i]))
			{
				if (modified == null)
				{
					tcList.add(existingToolchains[i]);
				}
				else
				{
					tcList.add(modified);
				}
			}
		}

		for (Iterator it = newToolchains.iterator(); it.hasNext();)
		{
			tcList.add(it.next());
		}

		return tcList;
	}

	private void resetTableInput()
	{
		// Called after every staged change so the table always shows the merged view from
		// getToolchains().
		tcTable.setInput(getToolchains());
	}

	private void updateButtons()
	{
		IStructuredSelection selection = (IStructuredSelection) tcTable.getSelection();

		// Edit is enabled only for a single selection; the same button opens the dialog read-only,
		// so its label switches to View when isEditable() rejects the toolchain.
		if (selection.size() == 1)
		{
			editButton.setEnabled(true);
			IToolchain current = (IToolchain) selection.getFirstElement();
			if (isEditable(current))
			{
				editButton.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_Edit"));
			}
			else
			{
				editButton.setText(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_View"));
			}
		}
		else
		{
			editButton.setEnabled(false);
		}

		boolean enableRemove;
		// Remove stays disabled when the selection covers every row, so at least one toolchain
		// always remains. For example, 3 rows with 3 selected disables it, and an empty table with
		// nothing selected also matches here.
		if (tcTable.getTable().getItemCount() == selection.size())
		{
			enableRemove = false;
		}
		else if (selection.size() == 0)
		{
			enableRemove = false;
		}
		else
		{
			// With a partial selection, Remove is enabled only if every selected toolchain passes
			// isRemovable().
			boolean allRemovable = true;
			for (Iterator it = selection.iterator(); it.hasNext();)
			{
				IToolchain current = (IToolchain) it.next();
				if (!isRemovable(current))
				{
					allRemovable = false;
				}
			}

			enableRemove = allRemovable;
		}

		removeButton.setEnabled(enableRemove);
	}

	/**
	 * Finds the manager id a transient copy stands for by identity (==) against the altered map's
	 * values; a toolchain not found there is still the manager's own object, so its current id is
	 * returned through getStringId().
	 */
	private StringId findOldId(IToolchain tc)
	{
		for (Iterator it = alteredToolchains.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() == tc)
			{
				return (StringId) entry.getKey();
			}
		}

		return tc.getStringId();
	}

	// ------------------------------------------------------------------------
	// Listener Methods
	// ------------------------------------------------------------------------

	private void addClicked()
	{
		NewToolchainWizard wizard = new NewToolchainWizard(this);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();

		// Cancelling the wizard is expected to leave no transient toolchain, in which case nothing
		// is staged.
		IToolchain newToolchain = wizard.getTransientToolchain();
		if (newToolchain != null)
		{
			newToolchains.add(newToolchain);
			resetTableInput();
		}
	}

	private void editClicked()
	{
		IStructuredSelection selection = (IStructuredSelection) tcTable.getSelection();
		IToolchain tc = (IToolchain) selection.getFirstElement();

		ToolchainEditorDialog editor = new ToolchainEditorDialog(this);
		editor.setToolchain(tc);

		int ret = editor.open();
		if (ret == Window.OK)
		{
			IToolchain transientToolchain = editor.getTransientToolchain();
			if (transientToolchain != null)
			{
				// An edited new toolchain is swapped in the new set; anything else is keyed by its
				// original id. Example: A edited to A1, then A1 edited to A2, gives findOldId(A1)
				// = A, so the map holds A mapped to A2.
				if (newToolchains.remove(editor.getOriginalToolchain()))
				{
					newToolchains.add(transientToolchain);
				}
				else
				{
					StringId oldId = findOldId(tc);
					alteredToolchains.put(oldId, transientToolchain);
				}
				resetTableInput();
			}
		}
	}

	private void removeClicked()
	{
		boolean confirmed = MessageDialog.openConfirm(
			getShell(),
			SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_ConfirmTitle"),
			SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_ConfirmRemove")
		);

		if( confirmed )
		{
			IStructuredSelection selection = (IStructuredSelection) tcTable.getSelection();
			for (Iterator it = selection.iterator(); it.hasNext();)
			{
				IToolchain tc = (IToolchain) it.next();
				// A new toolchain is simply dropped; a manager toolchain loses any pending edit
				// and its original object is queued for deletion.
				boolean wasNew = newToolchains.remove(tc);
				if (!wasNew)
				{
					StringId oldId = findOldId(tc);
					alteredToolchains.remove(oldId);
					removedToolchains.add(tcManager.getToolchain(oldId));
				}
			}
	
			resetTableInput();
		}
	}

	private void internalPerformOk()
	{
		try
		{
			// Order matters: removals run first so that a new or renamed toolchain can take over
			// an id or file freed by a removed one.
			HashSet alteredIds = new HashSet();

			for (Iterator it = removedToolchains.iterator(); it.hasNext();)
			{
				IToolchain tc = (IToolchain) it.next();
				alteredIds.add(tc.getId());
				boolean removed = tcManager.removeToolchain(tc);
				if (!removed)
				{
					// A failed removal aborts the whole apply, so later alterations and new
					// toolchains are not written.
					throw new IOException("Could not remove file: " + tc.getDescriptorFile());
				}
			}

			for (Iterator it = alteredToolchains.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				// The key is the original id, so this fetches the manager's live object that
				// updateToolchain changes to match the transient copy.
				IMutableToolchain oldToolchain = (IMutableToolchain) tcManager.getToolchain((StringId)entry.getKey());
				IToolchain transientToolchain = (IToolchain) entry.getValue();
				alteredIds.add(oldToolchain.getId());
				alteredIds.add(transientToolchain.getId());
				ToolchainEditorDialog.updateToolchain(oldToolchain, transientToolchain, tcManager);
			}

			for (Iterator it = newToolchains.iterator(); it.hasNext();)
			{
				IMutableToolchain tc = (IMutableToolchain) it.next();
				alteredIds.add(tc.getId());
				tcManager.writeToolchain(tc);
			}
		}
		catch (final IOException ex)
		{
			final IStatus status = SdkPlugin.getDefault().makeStatus(ex);
			SdkPlugin.getDefault().log(ex);
			Display.getDefault().asyncExec(
				new Runnable()
				{
					public void run()
					{
						ErrorDialog.openError(getShell().getParent().getShell(), null, null, status);
					}
				}
			);
		}
	}

	public boolean performOk()
	{
		if( isLicenseValid )
		{
			final IRunnableWithProgress run = new IRunnableWithProgress()
			{
				public void run( final IProgressMonitor monitor )
					{ internalPerformOk(); }
			};
	
			try
			{
				ProgressMonitorDialog pmDialog = new ProgressMonitorDialog(getShell());
				// Runs forked and not cancelable; exceptions from the runnable only reach the log,
				// and performOk still returns true so the page closes.
				pmDialog.run(true, false, run);
			}
			catch (final InterruptedException ex)
			{
				SdkPlugin.getDefault().log(ex);
			}
			catch (final InvocationTargetException ex)
			{
				SdkPlugin.getDefault().log(ex);
			}
		}
	
		return true;
	}

	/**
	 * Checks a toolchain location in order: set, exists, is a directory. The first failure is
	 * reported to the validation state and yields false. Forward slashes are converted to the
	 * platform separator first, so "a/b" becomes "a\b" on Windows.
	 */
	static boolean validateLocation(String location, IValidationState state)
	{
		if ((location == null) || (location.equals("")))
		{
			state.validateError(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_UnsetLocation"));
			return false;
		}
		else
		{
			final File locFile = new File(location.replace('/', File.separatorChar));
			if (!locFile.exists())
			{
				state.validateError(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_LocationNotExists"));
				return false;
			}
			else if (!locFile.isDirectory())
			{
				state.validateError(SdkUIPlugin.getDefault().getMessage("ToolchainPreferencePage_LocationNotDirectory"));
				return false;
			}

			return true;
		}
	}

	/**
	 * When the license error composite is shown, the page takes that control's preferred size
	 * instead of the default computation.
	 */
	protected Point doComputeSize()
	{
		if( noLicenseControl != null )
		{
			return noLicenseControl.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		}
		
		return super.doComputeSize();
	}
}
