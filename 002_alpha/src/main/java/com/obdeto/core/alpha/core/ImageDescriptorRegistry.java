package com.obdeto.core.alpha.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Creates one image per image descriptor and keeps it. Descriptors that are
 * equal share the image. The images are disposed with the display.
 */
public class ImageDescriptorRegistry
{
    private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

    private Display display;

    /**
     * Returns the image of the descriptor, creating it on the first call. Must
     * be called on the UI thread. The caller must not dispose the image.
     */
    public synchronized Image get(ImageDescriptor descriptor)
    {
        if (descriptor == null)
            descriptor = ImageDescriptor.getMissingImageDescriptor();

        Image image = images.get(descriptor);
        if (image == null)
        {
            if (display == null)
            {
                display = Display.getCurrent();
                display.disposeExec(new Runnable()
                {
                    public void run()
                    {
                        dispose();
                    }
                });
            }
            image = descriptor.createImage(display);
            images.put(descriptor, image);
        }
        return image;
    }

    private synchronized void dispose()
    {
        for (Image image : images.values())
            image.dispose();
        images.clear();
    }
}
