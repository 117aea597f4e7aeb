package com.obdeto.ide.cdev;

import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * Registered as the org.eclipse.ui.startup class. Loading this class starts the bundle, and the
 * workbench then runs earlyStartup on the started plug-in itself, so no second CDevPlugin is
 * made.
 */
public class CDevStartup implements IExecutableExtensionFactory {

  public Object create() {
    return CDevPlugin.getDefault();
  }
}
