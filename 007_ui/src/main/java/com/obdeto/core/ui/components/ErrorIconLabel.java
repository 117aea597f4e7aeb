/*
 * Shows a status message as a label with an error, warning or info icon, using the message as the
 * tooltip. Hiding the label clears the message. The message type is read back by comparing the
 * label's current image by identity to the three shared workbench images. For that reason, the
 * label's image should only ever be one of these three.
 */
package com.obdeto.core.ui.components;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ErrorIconLabel
{
    private static final Image ERROR_IMAGE;
    private static final Image WARNING_IMAGE;
    private static final Image INFO_IMAGE;
    /**
     * Runs on first use of the class and needs a running workbench to fetch the shared images.
     */
    static
    {
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        ERROR_IMAGE = images.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
        WARNING_IMAGE = images.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
        INFO_IMAGE = images.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
    }

    private Label label;
    public ErrorIconLabel(Label label)
    {
        this.label = label;
        // Starts hidden with the error icon, so a fresh instance reports a null message and type
        // OK.
        this.label.setImage(ERROR_IMAGE);
        this.label.setVisible(false);
    }
    
    public ErrorIconLabel(Composite parent, int style)
    {
        this(new Label(parent, style));
    }
    
    public Label getLabel()
    {
        return this.label;
    }
    
    public String getMessage()
    {
        if(this.label.getVisible())
        {
            return this.label.getToolTipText();
        }
        else
        {
            return null;
        }
    }
    
    public int getMessageType()
    {
        if(this.label.getVisible())
        {
            Image image = this.label.getImage();
            // Identity comparison works because setMessage installs exactly the image objects held
            // in these static fields.
            if(image == ERROR_IMAGE)
            {
                return IStatus.ERROR;
            }
            else if(image == WARNING_IMAGE)
            {
                return IStatus.WARNING;
            }
            else if(image == INFO_IMAGE)
            {
                return IStatus.INFO;
            }
            else
            {
                assert false;
                return IStatus.OK;
            }
        }
        else
        {
            return IStatus.OK;
        }
    }
    
    public void clearMessage()
    {
        this.label.setVisible(false);
    }
    
    public void setMessage(String message, int type)
    {
        this.label.setVisible(true);
        // The message must be non-null because equals is called on it. The tooltip is reset only
        // when the text actually changes.
        if(!message.equals(this.label.getToolTipText()))
        {
            this.label.setToolTipText(message);
        }
        Image newImage;
        switch(type)
        {
        case IStatus.INFO:
            newImage = INFO_IMAGE;
            break;
        case IStatus.WARNING:
            newImage = WARNING_IMAGE;
            break;
        case IStatus.ERROR:
            newImage = ERROR_IMAGE;
            break;
        // Any other type, including IStatus.OK, falls back to the error icon when assertions are
        // disabled.
        default:
            assert false;
            newImage = ERROR_IMAGE;
        }
        if(this.label.getImage() != newImage)
        {
            this.label.setImage(newImage);
        }
    }
}
