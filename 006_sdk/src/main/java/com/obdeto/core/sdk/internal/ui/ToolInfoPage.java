/*
 * Shows a toolchain's tools through a ToolInfoHelper and checks them against the install location
 * chosen on the InstallLocationPage every time any field changes. createControl builds the helper,
 * so it must run before populate, validate or nextPressed. populate shows the detected or
 * undetected description. When no toolchain is given, populate also marks the page incomplete
 * without validating. nextPressed validates again and, if warnings remain, asks the user to ignore
 * them or cancel before the wizard may advance.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.wizard.ValidatedTSWizardPage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ToolInfoPage extends ValidatedTSWizardPage
{
    public static final String NAME = "ToolInfoPage";

    /**
     * The install location is read from this page at each validation, so the tools are checked
     * against the location currently entered, not one captured at construction.
     */
    private final InstallLocationPage locationPage;

    /**
     * Null until createControl runs.
     */
    private ToolInfoHelper toolHelper;

    public ToolInfoPage(InstallLocationPage locPage)
    {
        super(NAME, SdkUIPlugin.getDefault().getMessage("ToolInfoPage_Title"), null); //$NON-NLS-1$
        setDescription(SdkUIPlugin.getDefault()
                .getMessage("ToolInfoPage_DescUndetected")); //$NON-NLS-1$

        state.setMultipleWarningMessage(SdkUIPlugin.getDefault().getMessage("ToolInfoPage_MultipleWarnings")); //$NON-NLS-1$

        this.locationPage = locPage;
    }

    public ToolInfoHelper getHelper()
    {
        return toolHelper;
    }

    public void createControl(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(1, false);
        final GridData gridData = new GridData(SWT.FILL,
                                               SWT.FILL,
                                               true,
                                               true);
        composite.setLayout(gridLayout);
        composite.setLayoutData(gridData);

        toolHelper = new ToolInfoHelper();
        toolHelper.createContents(composite);
        // Every text change in the helper's fields re-runs validate, so the page's messages and
        // completion follow the user's typing.
        toolHelper.setModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                validate();
            }
        });

        setControl(composite);
    }

    public void populate(IToolchain tc)
    {
        // The helper gets tc before the null check, so it receives null as well when nothing was
        // detected.
        toolHelper.populateData(tc);
        if(tc != null)
        {
            setDescription(SdkUIPlugin.getDefault()
                    .getMessage("ToolInfoPage_DescDetected"));    //$NON-NLS-1$
            validate();
        }
        else
        {
            setDescription(SdkUIPlugin.getDefault()
                    .getMessage("ToolInfoPage_DescUndetected"));    //$NON-NLS-1$
            // With no toolchain, any old message is cleared and the page stays incomplete instead
            // of validating fields that have nothing in them.
            setMessage(null);
            setPageComplete(false);
        }
    }

    protected void validate()
    {
        // The previous pass's messages are cleared first, so they don't pile up across keystrokes.
        clearValidationState();

        // validateOK is reached only when validateTools returns true; otherwise whatever the
        // helper recorded on this page stands.
        if(toolHelper.validateTools(this, locationPage.getInstallLocation()))
        {
            validateOK();
        }
    }

    public boolean nextPressed()
    {
        // Validates again so the warning count below reflects the fields as they are now.
        validate();
        int numWarnings = state.getAdditionalMessages().size();
        if(numWarnings > 0)
        {
            int status = state.openWarningDialog(
                    getShell(),
                    SdkUIPlugin.getDefault().getMessage("ToolInfoPage_WarningTitle"), //$NON-NLS-1$
                    SdkUIPlugin.getDefault().getMessage("ToolInfoPage_WarningMessage"), //$NON-NLS-1$
                    SdkUIPlugin.getDefault().getMessage("ToolInfoPage_IgnoreButton"), //$NON-NLS-1$
                    IDialogConstants.CANCEL_LABEL,
                    false);
            // The ignore label is passed as the first button, and only status 0 lets the page
            // advance; any other status keeps the user here.
            if(status == 0)
            {
                return true;
            }

            return false;
        }

        return true;
    }
}
