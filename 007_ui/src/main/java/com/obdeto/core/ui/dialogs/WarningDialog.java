/*
 * Shows a warning-style dialog with an icon, a message and a table listing the message of each
 * given status, with button labels supplied by the caller. The icon is picked once in the
 * constructor from the highest status severity. If the Details button is included, the status
 * table starts hidden and the button creates or disposes it, resizing the shell to fit; otherwise
 * the table is built with the dialog area and stays. The table's context menu copies the selected
 * rows to the clipboard.
 */
package com.obdeto.core.ui.dialogs;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;

/**
 * Dialog used instead of the standard WarningDialog to display correct button names.
 */

public class WarningDialog extends IconAndMessageDialog {
	/**
	 * Chosen once from the highest severity and handed to the message area through getImage();
	 * null means no icon.
	 */
	private Image mainImage;
	private IStatus[] status;
	/**
	 * Null whenever the details are hidden; toggleDetailsArea uses null versus non-null to decide
	 * whether to show or hide.
	 */
	private Table table;

	private final String title;
	private final String okLabel;
	private final String cancelLabel;
	private final boolean includeDetailButton;

	public WarningDialog(Shell parentShell, String title, String message, IStatus[] status) {
		this(parentShell, title, message, status, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL, true);
	}

	public WarningDialog(Shell parentShell, String title, String message, IStatus[] status, String okLabel, String cancelLabel, boolean includeDetailButton) {
		super(parentShell);
		this.status = status;
		this.message = message;

		this.title = title;
		this.mainImage = getImage(getMaxSeverity(status));
		this.okLabel = okLabel;
		this.cancelLabel = cancelLabel;
		this.includeDetailButton = includeDetailButton;
	}

	/**
	 * Returns -1 for an empty array, which getImage maps to no icon. For example, one INFO and one
	 * ERROR status give ERROR.
	 */
	private static int getMaxSeverity(IStatus[] status) {
		int max = -1;
		for (int i = 0; i < status.length; i++) {
			int current = status[i].getSeverity();
			if (current > max) {
				max = current;
			}
		}
		return max;
	}

	/**
	 * Any severity without a shared workbench image, including OK, CANCEL and -1, returns null, so
	 * the icon or table row shows no image.
	 */
	private static Image getImage(int severity) {
		String sharedImageCode;
		switch (severity) {
		case IStatus.OK:
			return null;
		case IStatus.INFO:
			sharedImageCode = ISharedImages.IMG_OBJS_INFO_TSK;
			break;
		case IStatus.WARNING:
			sharedImageCode = ISharedImages.IMG_OBJS_WARN_TSK;
			break;
		case IStatus.ERROR:
			sharedImageCode = ISharedImages.IMG_OBJS_ERROR_TSK;
			break;
		default:
			// No image for any other severity
			return null;
		}

		return CoreUIPlugin.getDefault().getWorkbench().getSharedImages().getImage(sharedImageCode);
	}

	/**
	 * Toggles the details area for the details button, otherwise uses the default handling
	 */
	protected void buttonPressed(int id) {
		// The Details button is handled here so the dialog stays open; OK and Cancel fall through
		// to the default handling, which sets the return code and closes.
		if (id == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
		} else {
			super.buttonPressed(id);
		}
	}
	
    /**
     * createMessageArea draws the message field and the icon from getImage(), so both must be set
     * in the constructor before this runs.
     */
    protected Control createDialogArea(Composite parent) {
        // Set title.
        getShell().setText(title);

        // Create the message area.
        createMessageArea(parent);

        // Create a composite that holds the details table.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        // Two columns so the table, which spans both, fills the full width.
        layout.numColumns = 2;
        composite.setLayout(layout);
        GridData childData = new GridData(GridData.FILL_BOTH);
        childData.horizontalSpan = 2;
        composite.setLayoutData(childData);
        composite.setFont(parent.getFont());

        // Without a Details button there is no way to toggle the table, so it is created here and
        // kept.
        if(!includeDetailButton) {
        	this.table = createDetailTable(composite);
        }

        return composite;
    }

	/**
	 * Add buttons to the dialog's button bar.
	 * 
	 * @param parent
	 *            the button bar composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, cancelLabel, false);

		if (includeDetailButton) {
			createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
		}
	}

	private void toggleDetailsArea() {
		Point windowSize = getShell().getSize();
		// Preferred heights before and after the change give the height delta; the current width
		// is kept. For example, a 400x300 shell whose preferred height goes from 280 to 420
		// becomes 400x440.
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (table != null) {
			table.dispose();
			table = null;
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			// The new table is parented to the dialog's top-level contents composite.
			table = createDetailTable((Composite) getContents());
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}

		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
	}

	private Table createDetailTable(Composite parent) {
		Table detailTable = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		// One row per status, in array order, each with the icon for its own severity.
		for (int i = 0; i < status.length; i++) {
			TableItem item = new TableItem(detailTable, SWT.NONE);
			item.setText(status[i].getMessage());
			item.setImage(getImage(status[i].getSeverity()));
		}

		Menu copyMenu = new Menu(detailTable);
		MenuItem copyItem = new MenuItem(copyMenu, SWT.NONE);
		// Both normal and default selection of the menu item perform the copy.
		copyItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipboard();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				copyToClipboard();
			}});
		copyItem.setText(CoreUIPlugin.getDefault().getMessage("WarningDialog_Copy"));

		detailTable.setMenu(copyMenu);

		GridData data = new GridData(GridData.FILL_BOTH);
		// Sized to show about seven rows before scrolling.
		data.heightHint = detailTable.getItemHeight() * 7;
		data.horizontalSpan = 2;
		detailTable.setLayoutData(data);

		return detailTable;
	}

	private void copyToClipboard() {
		StringBuffer statusBuffer = new StringBuffer();
		
		// A fresh clipboard is opened for each copy and disposed afterwards. Each selected row's
		// text is followed by the platform line separator, so two selected rows give two lines.
		Clipboard clipboard = new Clipboard(table.getDisplay());
		TableItem[] item = table.getSelection();
		for (int i = 0; i < item.length; i++) {
			statusBuffer.append(item[i].getText());
			statusBuffer.append(System.getProperty("line.separator"));
		}
		clipboard.setContents(new Object[] { statusBuffer.toString() }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Return the main image
	 */
	protected Image getImage() {
		return mainImage;
	}
}
