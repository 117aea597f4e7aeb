/*
 * First wizard page for a new toolchain: collects its name, description and id through a
 * ToolchainGeneralInfoHelper and validates on every edit. The page starts incomplete and becomes
 * complete only once validation passes. Checking for duplicates needs the page's wizard to be a
 * NewToolchainWizard, through which it reaches the preference page's existing toolchains.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.wizard.ValidatedTSWizardPage;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ToolchainGeneralInfoPage extends ValidatedTSWizardPage
{
    public static final String NAME = "ToolchainGeneralInfoPage";    //$NON-NLS-1$

    /**
     * Null until createControl runs; populate and validate rely on it.
     */
    private ToolchainGeneralInfoHelper generalHelper;

    public ToolchainGeneralInfoPage(InstallLocationPage locPage)
    {
        super(NAME, SdkUIPlugin.getDefault().getMessage("ToolchainGeneralInfoPage_Title"), null); //$NON-NLS-1$
        setDescription(SdkUIPlugin.getDefault()
                .getMessage("ToolchainGeneralInfoPage_Desc")); //$NON-NLS-1$

        // the page starts out incomplete
        setPageComplete(false);
    }

    public ToolchainGeneralInfoHelper getHelper()
    {
        return generalHelper;
    }

    public void createControl(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        // Two columns so each label created by the helper sits beside its text field.
        final GridLayout gridLayout = new GridLayout(2, false);
        final GridData gridData = new GridData(SWT.FILL,
                                               SWT.FILL,
                                               true,
                                               true);
        composite.setLayout(gridLayout);
        composite.setLayoutData(gridData);

        generalHelper = new ToolchainGeneralInfoHelper();
        generalHelper.createContents(composite);
        generalHelper.registerModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent event)
            {
                validate();
            }
        });

        setControl(composite);
    }

    public void populate(IToolchain toolchain)
    {
        generalHelper.populateData(toolchain);
    }

    protected void validate()
    {
        clearValidationState();

        if(!generalHelper.validateUnsetFields(this))
        {
            return;
        }

        // The cast assumes this page belongs to a NewToolchainWizard.
        ToolchainPreferencePage parentPage =
            ((NewToolchainWizard)getWizard()).getParentPage();

        // A new toolchain has no original to rename back to, so any existing toolchain with this
        // id is an error.
        if(parentPage.getToolchain(new StringId(generalHelper.getId())) != null)
        {
            validateError(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainGeneralInfoPage_DuplicateId")); //$NON-NLS-1$
            return;
        }

        final List tcList = parentPage.getToolchains();
        // With null as the original, every existing toolchain with the same trimmed name counts as
        // a duplicate.
        if(!generalHelper.validateName(this, tcList, null))
        {
            return;
        }

        validateOK();
    }
}
