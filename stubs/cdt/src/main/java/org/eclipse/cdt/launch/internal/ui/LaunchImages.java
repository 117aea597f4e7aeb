/*
 * Stand-in for CDT's org.eclipse.cdt.launch.internal.ui.LaunchImages (images of CDT's launch
 * tabs). Plain: the keys name images of the platform's debug UI.
 */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.graphics.Image;

public class LaunchImages
{
    public static String IMG_VIEW_ARGUMENTS_TAB = IDebugUIConstants.IMG_VIEW_VARIABLES;

    /** Returns the shared image of the key; the caller must not dispose it */
    public static Image get(String key)
    {
        return DebugUITools.getImage(key);
    }
}
