/*
 * Composes one image by drawing a base image and then up to four optional overlay images, each
 * pinned to one corner of the base. The base image's data sets the size of the result.
 * drawCompositeImage places each overlay by subtracting the overlay's own width or height from
 * that size. Corners left null are skipped. Equality and hashing cover the base and all four
 * corners, so two descriptors built from equal parts compare equal.
 */
package com.obdeto.core.ui.images;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class CornerOverlayImageDescriptor extends CompositeImageDescriptor {

	private ImageDescriptor baseImage;
	private ImageDescriptor topLeft = null;
	private ImageDescriptor topRight = null;
	private ImageDescriptor bottomLeft = null;
	private ImageDescriptor bottomRight = null;
	
	public CornerOverlayImageDescriptor(ImageDescriptor baseImage) {
		this.baseImage = baseImage;
	}
	
	/*
	 * @see CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height) {
		// The base is drawn first so the overlays paint over it. Because the corners are drawn in
		// a fixed order, bottom-right is drawn last and covers any overlay it overlaps.
		drawImage(baseImage.getImageData(), 0, 0);
		if (topLeft != null) {
			ImageData data = topLeft.getImageData();
			drawImage(data, 0, 0);
		}
		if (topRight != null) {
			ImageData data = topRight.getImageData();
			// For example, a 16-pixel-wide base with a 7-pixel overlay gives x = 9, so the
			// overlay's right edge meets the image's right edge.
			drawImage(data, width - data.width, 0);
		}
		if (bottomLeft != null) {
			ImageData data = bottomLeft.getImageData();
			drawImage(data, 0, height - data.height);
		}

		if (bottomRight != null) {
			ImageData data = bottomRight.getImageData();
			drawImage(data, width - data.width, height - data.height);
		}

	}
	
	/*
	 * @see CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		// The result always has the base image's dimensions, so overlays never enlarge it.
		return new Point(baseImage.getImageData().width, baseImage.getImageData().height);
	}
		

	public void setBottomLeft(ImageDescriptor bottomLeft) {
		this.bottomLeft = bottomLeft;
	}

	public void setBottomRight(ImageDescriptor bottomRight) {
		this.bottomRight = bottomRight;
	}

	public void setTopLeft(ImageDescriptor topLeft) {
		this.topLeft = topLeft;
	}

	public void setTopRight(ImageDescriptor topRight) {
		this.topRight = topRight;
	}
	
	/**
	 * A null corner maps to 0, so it adds nothing to the XOR in hashCode.
	 */
	private int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/** 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// XOR ignores order, so the same overlay moved to a different corner gives the same hash.
		// equals still tells those two cases apart.
		return hash(baseImage) ^ 
			hash(bottomLeft) ^
			hash(bottomRight) ^
			hash(topLeft) ^
			hash(topRight);
	}
	
	private boolean equal(Object o1, Object o2) {
		// This comparison is null-safe: two unset corners count as equal.
		return (o1 == null ? o2 == null : o1.equals(o2));
	}
	
	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (obj instanceof CornerOverlayImageDescriptor) {
			CornerOverlayImageDescriptor other = (CornerOverlayImageDescriptor)obj;
			if (equal(baseImage, other.baseImage) &&
					equal(bottomLeft, other.bottomLeft) &&
					equal(bottomRight, other.bottomRight) &&
					equal(topLeft, other.topLeft) &&
					equal(topRight, other.topRight))
				return true;
		}
		
		return false;
	}	
}
