package com.obdeto.core.io;

import com.obdeto.core.CorePlugin;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Locates configuration files of the user, the site (the installation) and
 * the workspace. The files need not exist.
 */
public class ConfigFileUtil
{
    /** Folder of ObdeTo's configuration under the user's home and the installation */
    private static final String CONFIG_DIR = ".obdeto"; //$NON-NLS-1$

    /** The file of the current user: ~/.obdeto/<relativePath> */
    public static File getUserScopeFile(String relativePath)
    {
        return new File(new File(System.getProperty("user.home"), CONFIG_DIR), relativePath); //$NON-NLS-1$
    }

    /** The file shared by all users of the installation: <install>/.obdeto/<relativePath> */
    public static File getSiteScopeFile(String relativePath)
    {
        File install = new File(Platform.getInstallLocation().getURL().getPath());
        return new File(new File(install, CONFIG_DIR), relativePath);
    }

    /** The file of the workspace, in the core plug-in's state location */
    public static File getWorkspaceScopeFile(String relativePath)
    {
        return CorePlugin.getDefault().getStateLocation().append(relativePath).toFile();
    }
}
