package com.obdeto.ide.cdev;

import org.eclipse.ui.IStartup;

/**
 * Registered with org.eclipse.ui.startup in place of CDevPlugin: the workbench makes a new object
 * of the startup class, and a second CDevPlugin would replace the started one. Loading this class
 * starts the bundle, whose CDevPlugin then gets the early start.
 */
public class CDevStartup implements IStartup {

  public void earlyStartup() {
    CDevPlugin.getDefault().earlyStartup();
  }
}
