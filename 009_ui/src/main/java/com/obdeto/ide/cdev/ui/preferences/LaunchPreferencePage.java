/*
 * Provides a preference page for the launch download timeout, the execution timeout and a flag to
 * terminate a launch when the program ends, all kept in the workbench preference store. If the
 * plugin's license check fails when the page object is built, the page shows a license error
 * composite instead of the fields, and apply and defaults do nothing. The constructor registers
 * the defaults. createContents builds the widgets and fills them from the store, and each edit to
 * either timeout field revalidates and sets the page's validity. performOk and performApply write
 * the field texts back as strings.
 */
package com.obdeto.ide.cdev.ui.preferences;

import com.obdeto.core.comm.CommConstants;
import com.obdeto.core.ui.licensing.LicenseUI;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LaunchPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private Text downloadTimeoutText;
	private Text executionTimeoutText;
	private Button terminateLaunchButton;
	private CDevUIPlugin plugin = CDevUIPlugin.getDefault();
	/**
	 * Evaluated once, when the page object is created, so a license change while this instance
	 * exists is not seen.
	 */
	private boolean isPluginLicenseValid = plugin.hasValidLicense();
	private Control noLicenseControl;

	public LaunchPreferencePage() {
		super(CDevUIPlugin.getDefault().getMessage("LaunchPreferencePage_Title")); //$NON-NLS-1$
		// If the plugin has valid license, set the description and continue, else show the no
		// license page.
		if (isPluginLicenseValid) {
			setDescription(CDevUIPlugin.getDefault().getMessage("LaunchPreferencePage_Desc")); //$NON-NLS-1$
		}
		setPreferenceStore(PlatformUI.getPreferenceStore());
		// Called on every construction; setDefault changes only default values, not values the
		// user has stored.
		initDefaults(getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		if (isPluginLicenseValid) {
			Composite tab = new Composite(parent, SWT.NONE);
			tab.setLayout(new GridLayout(2, false));
			tab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label downloadTimeoutLabel = new Label(tab, SWT.NONE);
			downloadTimeoutLabel.setText(CDevUIPlugin.getDefault()
					.getMessage("LaunchPreferencePage_Download_Timeout")); //$NON-NLS-1$
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			downloadTimeoutLabel.setLayoutData(gridData);

			downloadTimeoutText = new Text(tab, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			downloadTimeoutText.setLayoutData(gridData);
			// Revalidates on every keystroke, including the setText calls made by populateData and
			// performDefaults.
			downloadTimeoutText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateData();
				}
			});

			Label executionTimeoutLabel = new Label(tab, SWT.NONE);
			executionTimeoutLabel.setText(CDevUIPlugin.getDefault().getMessage(
					"LaunchPreferencePage_ExecutionTimeout")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			executionTimeoutLabel.setLayoutData(gridData);

			executionTimeoutText = new Text(tab, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			executionTimeoutText.setLayoutData(gridData);
			executionTimeoutText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateData();
				}
			});

			// These two empty labels fill both cells of the two-column grid's third row. The
			// checkbox below, spanning two columns, therefore sits on a fourth row after a blank
			// spacer row.
			new Label(tab, SWT.NONE);

			new Label(tab, SWT.NONE);
			terminateLaunchButton = new Button(tab, SWT.CHECK);
			terminateLaunchButton.setText("Terminate Launch on Program Termination");
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.horizontalSpan = 2;
			gridData.grabExcessHorizontalSpace = true;
			terminateLaunchButton.setLayoutData(gridData);

			// Must run after every widget exists, because each setText triggers validateData,
			// which reads both text fields.
			populateData();

			return tab;
		} else {
			noLicenseControl = LicenseUI.newLicenseErrorComposite(parent, plugin,
					plugin.getLicense());

			return noLicenseControl;
		}
	}

	private void populateData() {
		// This first setText revalidates while the execution field is still empty, which briefly
		// marks the page invalid. The second setText revalidates again, so the final state
		// reflects both stored values.
		downloadTimeoutText.setText(getPreferenceStore().getString(
				CommConstants.PREFERENCE_DOWNLOAD_TIMEOUT));
		executionTimeoutText.setText(getPreferenceStore().getString(
				CommConstants.PREFERENCE_EXECUTION_TIMEOUT));
		terminateLaunchButton.setSelection(getPreferenceStore().getBoolean("com.obdeto.ide.TERMINATE_LAUNCH")); //$NON-NLS-1$
	}

	private void validateData() {
		String downloadTimeoutString = downloadTimeoutText.getText();
		String executionTimeoutString = executionTimeoutText.getText();

		try {
			// Input such as "0" or "-5" gives the negative-timeout message, while "abc", "" or a
			// number beyond int range gives the invalid-timeout message. The early return means an
			// execution-field error appears only once the download field is valid.
			int downloadTimeout = Integer.parseInt(downloadTimeoutString);
			if (downloadTimeout <= 0) {
				setErrorMessage(CDevUIPlugin.getDefault().getMessage(
						"LaunchPreferencePage_Negative_Timeout")); //$NON-NLS-1$
				setValid(false);
				return;
			} else {
				setErrorMessage(null);
				// This result is provisional: the execution check below overwrites both the
				// message and the validity.
				setValid(true);
			}
		} catch (NumberFormatException e) {
			setErrorMessage(CDevUIPlugin.getDefault().getMessage(
					"LaunchPreferencePage_Invalid_Timeout")); //$NON-NLS-1$
			setValid(false);
			return;
		}

		try {
			int executionTimeout = Integer.parseInt(executionTimeoutString);
			if (executionTimeout <= 0) {
				setErrorMessage(CDevUIPlugin.getDefault().getMessage(
						"LaunchPreferencePage_Negative_Timeout")); //$NON-NLS-1$
				setValid(false);
			} else {
				setErrorMessage(null);
				setValid(true);
			}
		} catch (NumberFormatException e) {
			setErrorMessage(CDevUIPlugin.getDefault().getMessage(
					"LaunchPreferencePage_Invalid_Timeout")); //$NON-NLS-1$
			setValid(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk() {
		// Returns true even when the page is unlicensed and performApply writes nothing.
		performApply();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		if (isPluginLicenseValid) {
			IPreferenceStore preferenceStore = getPreferenceStore();
			String downloadTimeoutString = downloadTimeoutText.getText();
			String executionTimeoutString = executionTimeoutText.getText();
			// The texts are stored exactly as typed, with no parsing here, and populateData reads
			// them back with getString.
			preferenceStore.setValue(CommConstants.PREFERENCE_DOWNLOAD_TIMEOUT,
					downloadTimeoutString);
			preferenceStore.setValue(CommConstants.PREFERENCE_EXECUTION_TIMEOUT,
					executionTimeoutString);
			// The same key literal is used in populateData, performDefaults and initDefaults, and
			// all four must match.
			preferenceStore.setValue("com.obdeto.ide.TERMINATE_LAUNCH", terminateLaunchButton.getSelection()); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		if (isPluginLicenseValid) {
			// Only the widgets change here; the store is written later by performApply or
			// performOk.
			downloadTimeoutText.setText(String.valueOf(getPreferenceStore().getDefaultInt(
					CommConstants.PREFERENCE_DOWNLOAD_TIMEOUT)));
			executionTimeoutText.setText(String.valueOf(getPreferenceStore().getDefaultInt(
					CommConstants.PREFERENCE_EXECUTION_TIMEOUT)));
			terminateLaunchButton.setSelection(getPreferenceStore().getDefaultBoolean("com.obdeto.ide.TERMINATE_LAUNCH")); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#doComputeSize()
	 */
	protected Point doComputeSize() {
		// noLicenseControl is set only on the unlicensed path, so the page is then sized to the
		// license error composite's preferred size.
		if (noLicenseControl != null) return noLicenseControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return super.doComputeSize();
	}

	/**
	 * Static, so defaults can be seeded without a page instance; the constructor calls it on every
	 * construction.
	 */
	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(CommConstants.PREFERENCE_DOWNLOAD_TIMEOUT, CommConstants.DEFAULT_DOWNLOAD_TIMEOUT);
		store.setDefault(CommConstants.PREFERENCE_EXECUTION_TIMEOUT, CommConstants.DEFAULT_EXECUTION_TIMEOUT);
		store.setDefault("com.obdeto.ide.TERMINATE_LAUNCH", true); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

}
