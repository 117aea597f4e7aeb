/*
 * Wraps an already created Image as a descriptor. When asked for the device it was bound to, it
 * returns that same Image instead of building a new one. The one-argument constructor binds it to
 * the workbench display. Equality and hashing depend only on the wrapped image.
 */
package com.obdeto.core.ui.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;

public class IdentityImageDescriptor extends ImageDescriptor {
	private Image image;
	private Device device;
	
	public IdentityImageDescriptor(Image image) {
		// This needs a running workbench to supply the display.
		this(image, PlatformUI.getWorkbench().getDisplay());
	}
	
	public IdentityImageDescriptor(Image image, Device device) {
		this.image = image;
		this.device = device;
	}
	
	/**
	 * @see org.eclipse.jface.resource.ImageDescriptor#createImage(boolean, org.eclipse.swt.graphics.Device)
	 */
	public Image createImage(boolean returnMissingImageOnError, Device device) {
		// On a matching device the wrapped instance itself is returned, so disposing the result
		// disposes the wrapped image. On any other device, or on null, the superclass builds a new
		// image from getImageData.
		if (device != null && device.equals(this.device))
			return image;
		else
			return super.createImage(returnMissingImageOnError, device);
	}
	
	/**
	 * @see org.eclipse.jface.resource.ImageDescriptor#getImageData()
	 */
	public ImageData getImageData() {
		return image.getImageData();
	}
	
	/**
	 * The device is ignored, so wrappers of the same image bound to different devices are equal.
	 */
	public int hashCode() {
		return image.hashCode();
	}
	/**
	 * Two IdentityImageDescriptor objects are equal if they wrap
	 * equal images.
	 */  
	public boolean equals(Object o) {
		if (o == this)
			return true;
		
		if (o instanceof IdentityImageDescriptor)
			return ((IdentityImageDescriptor) o).image.equals(image);
		
		return false;
	}	
}
