package com.obdeto.ide.cdev.launch;

import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Helpers for remote C launch configurations.
 */
public class CLaunchUtil {

    /**
     * The files to download before a launch: local path (with '/' separators) to destination
     * directory on the target, in the order of the configuration's file list. The
     * "[Target Program]" entry stands for the program and the libraries its build configuration
     * links; "[Workspace]/p/f" names the workspace file /p/f; other sources are file system paths.
     * Entries whose file cannot be found are left out, and a configuration that cannot be read
     * gives what was found so far.
     */
    public static Map<String, String> getDownloadFiles(ILaunchConfiguration configuration) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        List<String> defaultList = new ArrayList<String>(2);
        defaultList.add("[Target Program]");
        defaultList.add(".");
        try {
            List<String> fileList = configuration.getAttribute("com.obdeto.ide.FILE_LIST", defaultList);
            for (int i = 0; i + 1 < fileList.size(); i += 2) {
                String src = fileList.get(i);
                String dest = fileList.get(i + 1);
                if (src.startsWith("[Target Program]")) {
                    IResource program = getBestResource(configuration);
                    if (program instanceof IFile) {
                        ret.put(program.getLocation().toString(), dest);
                        IConfiguration config = CDevPlugin.getConfiguration(program);
                        if (config != null) {
                            for (File lib : CDevPlugin.getLibraryFiles(config)) {
                                ret.put(new Path(lib.getAbsolutePath()).toString(), dest);
                            }
                        }
                    }
                }
                else if (src.startsWith("[Workspace]")) {
                    IPath location = CDevPlugin.getWorkspace().getRoot().getFile(
                            new Path(src).removeFirstSegments(1)).getLocation();
                    if (location != null) {
                        ret.put(location.toString(), dest);
                    }
                }
                else {
                    ret.put(new Path(src).toString(), dest);
                }
            }
        }
        catch (CoreException ex) {
            CDevPlugin.getDefault().log(ex);
        }
        return ret;
    }

    /**
     * The program file of the configuration if it exists in the configured project, else that
     * project if it exists, else null.
     */
    public static IResource getBestResource(ILaunchConfiguration configuration) throws CoreException {
        String projectName = CRemoteLaunchConfigDelegate.getProjectName(configuration);
        if (projectName == null || projectName.length() == 0) {
            return null;
        }
        IProject project = CDevPlugin.getWorkspace().getRoot().getProject(projectName);
        if (!project.exists()) {
            return null;
        }
        IPath programPath = CRemoteLaunchConfigDelegate.getProgramPath(configuration);
        if (programPath != null && !programPath.isEmpty() && !programPath.isAbsolute()
                && project.getFile(programPath).exists()) {
            return project.getFile(programPath);
        }
        return project;
    }

    /** True if the project is a kernel module (LKM) project; false for null */
    public static boolean isLKMProject(IProject project) {
        return project != null && TimeStormCNature.isLKMProject(project);
    }
}
