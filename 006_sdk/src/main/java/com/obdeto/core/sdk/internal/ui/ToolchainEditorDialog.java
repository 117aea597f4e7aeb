/*
 * Dialog for viewing or editing an existing toolchain in two tabs: general info plus install
 * location, and tools. setToolchain stores the original toolchain and fills the widgets if they
 * exist; if they don't exist yet, createDialogArea fills them after building them. Each edit marks
 * the dialog dirty and re-runs validate. On OK, remaining warnings must be confirmed. If anything
 * changed, a separate transient toolchain is then built from the fields, leaving the original
 * untouched. The static updateToolchain later copies such a transient toolchain onto a destination
 * toolchain and writes it through the manager.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.data.StringId;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.core.TransientToolchainFactory;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.dialogs.ValidatedTitleDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ToolchainEditorDialog extends ValidatedTitleDialog
{
    /**
     * Shared by every editable field in both tabs, so any keystroke marks the dialog dirty and
     * revalidates.
     */
    private class MyModifyListener implements ModifyListener
    {
        public void modifyText(ModifyEvent e)
        {
            dirty = true;
            validate();
        }
    }

    /**
     * Set by any edit and reset at the end of populateData. okPressed builds a transient toolchain
     * only when this is true, so with no edits getTransientToolchain returns null.
     */
    private boolean dirty = false;

    /**
     * When false, validate passes at once, since read-only data can't be changed.
     */
    private boolean editable  = true;

    private ToolchainGeneralInfoHelper generalHelper;
    private ToolInfoHelper toolHelper;

    private Text locationText;

    private IToolchain originalToolchain;
    private IMutableToolchain transientToolchain;

    /**
     * The parent page is queried for editability, read-only reasons, ids, rename rules and the
     * list of toolchains used in validation.
     */
    private final ToolchainPreferencePage parentPage;

    public ToolchainEditorDialog(ToolchainPreferencePage page)
    {
        super(page.getShell());
        parentPage = page;
    }

    protected Control createDialogArea(Composite parent)
    {
        final MyModifyListener listener = new MyModifyListener();

        state.setMultipleWarningMessage(SdkUIPlugin.getDefault()
                .getMessage("ToolchainEditorDialog_MultipleWarnings")); //$NON-NLS-1$

        Composite mainComp = (Composite)super.createDialogArea(parent);
        mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComp.setLayout(new GridLayout(1, false));

        String title = SdkUIPlugin.getDefault()
            .getMessage("ToolchainEditorDialog_Title"); //$NON-NLS-1$
        setTitle(title);
        getShell().setText(title);

        TabFolder folder = new TabFolder(mainComp, SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TabItem generalTab = new TabItem(folder, SWT.NONE);
        TabItem toolTab = new TabItem(folder, SWT.NONE);

        Composite generalComp = new Composite(folder, SWT.NONE);
        generalComp.setLayout(new GridLayout(2, false));
        generalComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        generalHelper = new ToolchainGeneralInfoHelper();
        generalHelper.showType(true);
        generalHelper.createContents(generalComp);
        generalHelper.registerModifyListener(listener);
        locationText = ToolchainGeneralInfoHelper.createText(generalComp,
                "ToolchainEditorDialog_ToolchainLocation"); //$NON-NLS-1$
        locationText.addModifyListener(listener);

        generalTab.setText(SdkUIPlugin.getDefault()
                .getMessage("ToolchainEditorDialog_GeneralTab")); //$NON-NLS-1$
        generalTab.setControl(generalComp);

        Composite toolComp = new Composite(folder, SWT.NONE);
        toolComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolComp.setLayout(new GridLayout(1, false));
        toolHelper = new ToolInfoHelper();
        toolHelper.createContents(toolComp);
        toolHelper.setModifyListener(listener);

        toolTab.setText(SdkUIPlugin.getDefault()
                .getMessage("ToolchainEditorDialog_ToolTab")); //$NON-NLS-1$
        toolTab.setControl(toolComp);

        // Covers setToolchain having been called before the dialog was opened, when there were no
        // widgets to fill yet.
        if(originalToolchain != null)
        {
            populateData();
        }

        return mainComp;
    }

    public void setToolchain(IToolchain origTc)
    {
        originalToolchain = origTc;

        // Before createDialogArea the helpers and widgets don't exist, so the toolchain is only
        // stored here and shown once they are built.
        if(generalHelper == null)
        {
            return;
        }

        populateData();
    }

    public IToolchain getTransientToolchain()
    {
        return transientToolchain;
    }

    public IToolchain getOriginalToolchain()
    {
        return originalToolchain;
    }

    /**
     * Uses widgets built in createDialogArea, so it must be called after that. The base message
     * switches between the editable and read-only texts.
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
        toolHelper.setEditable(editable);
        generalHelper.setEditable(editable);
        locationText.setEditable(editable);

        if(editable)
        {
            state.setBaseMessage(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainEditorDialog_Message"));    //$NON-NLS-1$
        }
        else
        {
            // A read-only location field takes its parent's background so it looks uneditable,
            // matching what the general helper does for its fields.
            locationText.setBackground(locationText.getParent().getBackground());
            state.setBaseMessage(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainEditorDialog_ReadOnlyMessage")); //$NON-NLS-1$
        }
    }

    /**
     * For read-only toolchains, the plain read-only message set by the public overload is replaced
     * with one that includes the parent page's reason for tc.
     */
    private void setEditable(boolean editable, IToolchain tc)
    {
        setEditable(editable);
        if(!editable)
        {
            state.setBaseMessage(SdkUIPlugin.getDefault()
                    .getFormattedMessage("ToolchainEditorDialog_ReadOnlyMessage_WithReason", //$NON-NLS-1$
                                         parentPage.getReadOnlyReason(tc)));
        }
    }

    /**
     * Requires a non-null original toolchain and built widgets; the callers guard both.
     */
    public void populateData()
    {
        generalHelper.populateData(originalToolchain);
        toolHelper.populateData(originalToolchain);

        String pathStr = originalToolchain.getPathString();
        // With no stored path string, the File's absolute path is shown. Otherwise the string is
        // converted with getNativePath and each '/' becomes File.separatorChar, so "a/b" shows as
        // "a\b" where the separator is a backslash.
        if(pathStr == null)
        {
            locationText.setText(originalToolchain.getPath().getAbsolutePath());
        }
        else
        {
            locationText.setText(PathConverter.getNativePath(pathStr)
                    .replace('/', File.separatorChar));
        }
        // Whether the toolchain is editable is decided by the parent page and applied after the
        // fields are filled.
        setEditable(parentPage.isEditable(originalToolchain), originalToolchain);
        // The setText calls above fire the modify listener, which sets dirty; resetting it here
        // keeps just showing a toolchain from counting as an edit.
        dirty = false;

        // Runs after editability is known, so a read-only toolchain short-circuits to OK.
        validate();
    }

    /**
     * Checks run in a fixed order and the first failure stops validation: unset name or id, blank
     * location, id clash, duplicate name, invalid location, then the tools. An id change that is
     * allowed adds only a warning and lets the checks continue.
     */
    protected void validate()
    {
        clearValidationState();

        if(!editable)
        {
            validateOK();
            return;
        }

        if(!generalHelper.validateUnsetFields(this))
        {
            return;
        }

        if(locationText.getText().trim().equals("")) //$NON-NLS-1$
        {
            validateError(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainEditorDialog_UnsetLocation")); //$NON-NLS-1$
            return;
        }

        StringId id = new StringId(generalHelper.getId());
        // Example: renaming "a" to "b" when another toolchain holds "b" is an error, unless the
        // parent page treats it as a rename back to the original. Renaming to an unused "c" only
        // adds the id-change warning.
        if(!id.equals(originalToolchain.getId()))
        {
            if(parentPage.isIdTaken(id)
                    && !parentPage.isRenameToOriginal(originalToolchain, id))
            {
                validateError(SdkUIPlugin.getDefault()
                        .getMessage("ToolchainEditorDialog_DuplicateId"));    //$NON-NLS-1$
                return;
            }
            else
            {
                validateWarning(SdkUIPlugin.getDefault()
                        .getMessage("ToolchainEditorDialog_IdChange"));   //$NON-NLS-1$
            }
        }

        List chains = parentPage.getToolchains();
        // Passing the original toolchain lets it keep its own name without that counting as a
        // duplicate.
        if(!generalHelper.validateName(this, chains, originalToolchain))
        {
            return;
        }

        if(!ToolchainPreferencePage.validateLocation(locationText.getText(), this))
        {
            return;
        }

        if(!toolHelper.validateTools(this, locationText.getText()))
        {
            return;
        }

        validateOK();
    }

    /**
     * Does not revalidate; it counts the warnings left by the last validate run.
     */
    protected void okPressed()
    {
        int numWarnings = state.getAdditionalMessages().size();
        if(numWarnings > 0)
        {
            int status = state.openWarningDialog(
                    getShell(),
                    SdkUIPlugin.getDefault().getMessage("ToolchainEditorDialog_WarningTitle"), //$NON-NLS-1$
                    SdkUIPlugin.getDefault().getMessage("ToolchainEditorDialog_WarningMessage"), //$NON-NLS-1$
                    SdkUIPlugin.getDefault().getMessage("ToolchainEditorDialog_IgnoreButton"), //$NON-NLS-1$
                    IDialogConstants.CANCEL_LABEL,
                    false);
            // Any status other than 0 (the ignore button) returns without closing, so the user can
            // keep editing.
            if(status != 0)
            {
                return;
            }
        }

        if(dirty)
        {
            final TransientToolchainFactory tcFactory = TransientToolchainFactory.getInstance();
            // The transient copy takes the id from the field but the type and descriptor file from
            // the original, so the original object is never changed here.
            transientToolchain = tcFactory.newToolchain(new StringId(generalHelper.getId()),
                                                        originalToolchain.getType());
            tcFactory.switchDescriptor(transientToolchain,
                                       originalToolchain.getDescriptorFile());

            // true makes the helper set the id again from the field, the same value used to create
            // the toolchain.
            generalHelper.updateToolchain(transientToolchain, true);

            // Mirrors populateData: '/' becomes the native separator, then getUnixPath converts
            // the result to the stored form.
            String pathStr = locationText.getText().replace('/', File.separatorChar);
            transientToolchain.setPathString(PathConverter.getUnixPath(pathStr));

            toolHelper.updateToolchain(transientToolchain);
        }

        super.okPressed();
    }

    /**
     * Applies a transient toolchain's values to destToolchain and writes it with tcManager. An id
     * change is done first through the manager; if it fails, an IOException is thrown before any
     * other field is touched.
     */
    public static void updateToolchain(IMutableToolchain destToolchain,
                                       IToolchain transientToolchain,
                                       IToolchainManager tcManager)
    throws IOException
    {
        if(!destToolchain.getId().equals(transientToolchain.getId()))
        {
            if(!tcManager.changeToolchainId(destToolchain, transientToolchain.getStringId()))
            {
                throw new IOException("Could not rename file: " + destToolchain.getDescriptorFile());
            }
        }
        destToolchain.setName(transientToolchain.getName());
        destToolchain.setShortDescription(transientToolchain.getShortDescription());
        destToolchain.setPathString(transientToolchain.getPathString());

        // Every tool is removed and then recreated by type, name and path, so tools dropped in the
        // transient copy disappear and the order follows its getTools array.
        destToolchain.removeAllTools();
        ITool[] newTools = transientToolchain.getTools();
        for(int i = 0; i < newTools.length; i++)
        {
            destToolchain.newTool(newTools[i].getType(),
                                  newTools[i].getName(),
                                  newTools[i].getPath());
        }

        // Nothing is written until all fields and tools are copied; if the write throws,
        // destToolchain is already changed in memory.
        tcManager.writeToolchain(destToolchain);
    }
}
