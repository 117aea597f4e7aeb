package com.obdeto.core.alpha.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An extension of the AbstractUIPlugin class for ObdeTo to provide extra
 * functions that are not normally implemented in the super class.
 */
public abstract class ObdeToUIPlugin extends ObdeToUIPluginBase
{
    /** The image property descriptor registry */
    private ImageDescriptorRegistry descriptorRegistry = null;

    /**
     * Gets the registry containing <b>all</b> created image property
     * descriptors.
     * 
     * @return the image property descriptor registry
     */
    public synchronized ImageDescriptorRegistry getImageDescriptorRegistry()
    {
        // Synchronized so that the registry is created once, and concurrent callers share the same
        // instance.
        if (descriptorRegistry == null)
        {
            descriptorRegistry = new ImageDescriptorRegistry();
        }
        return descriptorRegistry;
    }

    /**
     * Returns a registry-controlled Image instance the given image descriptor.
     * <p>
     * NOTE: the caller must <b>not</b> destroy the returned image since it
     * remains available in the registry for other callers.
     * 
     * @param descriptor
     *            the image descriptor for which the registry manages an image
     * @return the image instance, which is registry-controlled
     */
    public Image getImageFromRegistry(ImageDescriptor descriptor)
    {
        return getImageDescriptorRegistry().get(descriptor);
    }

    public Image getImageFromRegistry(String pluginRelativePath)
    {
        ImageRegistry reg = getImageRegistry();
        // The plug-in relative path is the registry key, so each image is loaded only once.
        Image ret = reg.get(pluginRelativePath);
        if (ret == null)
        {
            ImageDescriptor imageDescriptor = getImageDescriptor(pluginRelativePath);
            if (imageDescriptor == null)
            {
                // The placeholder is stored under the path, so later calls return it without
                // looking the path up again.
                imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
            }
            reg.put(pluginRelativePath, imageDescriptor);
            ret = reg.get(pluginRelativePath);
        }
        assert (ret != null);
        return ret;
    }

    public Image getImage(String pluginRelativePath)
    {
        ImageDescriptor imageDescriptor = getImageDescriptor(pluginRelativePath);
        if (imageDescriptor != null)
        {
            // createImage(true) returns the missing-image placeholder if creation fails; the
            // caller owns and must dispose the result, unlike registry images.
            return imageDescriptor.createImage(true);
        }
        // This image is also new and owned by the caller.
        return ImageDescriptor.getMissingImageDescriptor().createImage();
    }

    /**
     * Get image descriptor for plugin relative image path.
     */
    public ImageDescriptor getImageDescriptor(String pluginRelativePath)
    {
        // The image is looked up in this plug-in's own bundle.
        return imageDescriptorFromPlugin(getPluginId(), pluginRelativePath);
    }

    public Shell getDefaultShell()
    {
        IWorkbenchWindow window = getDefaultWorkbenchWindow();
        if (window == null)
        {
            // Assertions only fire when enabled; otherwise the caller receives null.
            assert (false);
            return null;
        }

        return window.getShell();
    }

    public IWorkbenchWindow getDefaultWorkbenchWindow()
    {
        IWorkbench workbench = getWorkbench();
        // The active window is null off the UI thread or when no window is active, so the first
        // open window is used instead.
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null)
        {
            IWorkbenchWindow[] all = workbench.getWorkbenchWindows();
            if (all.length == 0)
            {
                assert (false);
                return null;
            }
            window = all[0];
        }

        return window;
    }

    /**
     * Pops up an error window with a message contained in an exception.
     * 
     * @param shell
     *            the parent shell of the error window.
     * @param title
     *            the title of the error window.
     * @param message
     *            the message of the error window.
     * @param ex
     *            the exception to report.
     */
    public void openError(Shell shell, String title, String message,
            Throwable ex)
    {
        IStatus status;
        // A CoreException shows its own status; any other exception becomes an ERROR status with
        // an empty message.
        if (ex instanceof CoreException)
        {
            status = ((CoreException) ex).getStatus();
        }
        else
        {
            status = makeStatus(ex);
        }
        ErrorDialog.openError(shell, title, message, status);
    }
}
