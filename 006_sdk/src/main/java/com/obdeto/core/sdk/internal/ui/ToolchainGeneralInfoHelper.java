/*
 * Builds label-and-text rows for a toolchain's type, name, description and id, and moves values
 * between those rows and toolchain objects. showType must be set before createContents, and every
 * other member needs createContents to have run. Every value read or written passes through
 * cleanupString, so null becomes "" and surrounding whitespace is dropped. The two validate
 * methods report the first problem to the given IValidationState and return false, so callers can
 * stop their own checks.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.validation.IValidationState;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A helper class for viewing/editing toolchain information.
 * 
 */
public class ToolchainGeneralInfoHelper
{
    /**
     * Created only when showType is true, so it stays null otherwise; populateData checks showType
     * before touching it.
     */
    private Text typeText;
    private Text nameText;
    private Text descriptionText;
    private Text idText;

    /**
     * Read only by createContents and populateData, so changing it after createContents leaves the
     * type row missing.
     */
    private boolean showType = false;

    public void createContents(Composite parent)
    {
        if(showType)
        {
            typeText = createText(parent, "ToolchainGeneralInfoHelper_ToolchainType"); //$NON-NLS-1$
            // The type is shown but never edited, so it is made read-only and given the parent's
            // background.
            typeText.setEditable(false);
            typeText.setBackground(parent.getBackground());
        }
        nameText = createText(parent, "ToolchainGeneralInfoHelper_ToolchainName"); //$NON-NLS-1$
        descriptionText = createText(parent, "ToolchainGeneralInfoHelper_ToolchainDesc"); //$NON-NLS-1$
        idText = createText(parent, "ToolchainGeneralInfoHelper_ToolchainId"); //$NON-NLS-1$
    }

    /**
     * Adds two widgets per call, a label and then a text that fills horizontally, so the parent
     * needs a two-column grid to put each label beside its field. labelKey is looked up as a
     * message, not shown as is.
     */
    public static Text createText(Composite parent, String labelKey)
    {
        String labelStr = SdkUIPlugin.getDefault().getMessage(labelKey);
        Label label = new Label(parent, SWT.LEAD);
        label.setText(labelStr);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return text;
    }

    /**
     * A null toolchain clears every field to "", which gives the empty form of a new toolchain.
     */
    public void populateData(IToolchain tc)
    {
        if(tc == null)
        {
            if(showType)
            {
                setType("");    //$NON-NLS-1$
            }
            setName(""); //$NON-NLS-1$
            setDescription(""); //$NON-NLS-1$
            setId(""); //$NON-NLS-1$
        }
        else
        {
            if(showType)
            {
                // The type row shows the preference page's display string for the type, not the
                // raw type value.
                setType(ToolchainPreferencePage.getTypeString(tc.getType()));
            }
            setName(tc.getName());
            setDescription(tc.getShortDescription());
            setId(tc.getStringId().getIdString());
        }
    }

    /**
     * With setId false the toolchain keeps its current id and only name and description are
     * copied.
     */
    public void updateToolchain(IMutableToolchain tc, boolean setId)
    {
        tc.setName(getName());
        tc.setShortDescription(getDescription());

        if(setId)
        {
            tc.setId(new StringId(getId()));
        }
    }

    public void setEditable(boolean editable)
    {
        nameText.setEditable(editable);
        descriptionText.setEditable(editable);
        idText.setEditable(editable);

        // Only the read-only case changes backgrounds; the fields take the parent's color to look
        // disabled.
        if(!editable)
        {
            final Color bg = nameText.getParent().getBackground();
            nameText.setBackground(bg);
            descriptionText.setBackground(bg);
            idText.setBackground(bg);
        }
    }

    /**
     * Registers one listener on the three editable fields only; the type field has none because it
     * is never edited.
     */
    public void registerModifyListener(final ModifyListener listener)
    {
        nameText.addModifyListener(listener);
        descriptionText.addModifyListener(listener);
        idText.addModifyListener(listener);
    }

    /**
     * The name is checked before the id, and both are trimmed, so "   " counts as unset and only
     * the name error appears when both are blank.
     */
    public boolean validateUnsetFields(IValidationState state)
    {
        if(getName().length() == 0)
        {
            state.validateError(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainGeneralInfoHelper_UnsetName"));//$NON-NLS-1$
            return false;
        }

        if(getId().length() == 0)
        {
            state.validateError(SdkUIPlugin.getDefault()
                    .getMessage("ToolchainGeneralInfoHelper_UnsetId"));    //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Compares the trimmed name field with each toolchain's name exactly and case-sensitively.
     * originalToolchain is compared by identity, so an edited toolchain may keep its own name,
     * while a null original makes any match an error.
     */
    public boolean validateName(IValidationState state, List toolchainList, IToolchain originalToolchain)
    {
        for(Iterator it = toolchainList.iterator(); it.hasNext();)
        {
            IToolchain current = (IToolchain)it.next();
            if(current.getName().equals(getName()) && current != originalToolchain)
            {
                state.validateError(SdkUIPlugin.getDefault()
                            .getMessage("ToolchainGeneralInfoHelper_DuplicateName")); //$NON-NLS-1$
                return false;
            }
        }

        return true;
    }

    // config
    public void showType(boolean value)
    {
        showType = value;
    }

    // getters/setters
    public String getDescription()
    {
        return cleanupString(descriptionText.getText());
    }

    public String getId()
    {
        return cleanupString(idText.getText());
    }

    public String getName()
    {
        return cleanupString(nameText.getText());
    }

    public void setDescription(String text)
    {
        this.descriptionText.setText(cleanupString(text));
    }

    public void setId(String text)
    {
        this.idText.setText(cleanupString(text));
    }

    public void setName(String text)
    {
        this.nameText.setText(cleanupString(text));
    }

    private void setType(String text)
    {
        this.typeText.setText(cleanupString(text));
    }

    // utils
    private static String cleanupString(String str)
    {
        // Example: null becomes "" and "  gcc " becomes "gcc", so callers never see null or
        // surrounding blanks.
        if(str == null)
        {
            return ""; //$NON-NLS-1$
        }

        return str.trim();
    }
}
