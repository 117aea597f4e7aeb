package com.obdeto.ide.cdev;

import com.obdeto.core.alpha.core.ObdeToPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Plug-in for the C Development tooling for ObdeTo IDE
 */
public class CDevPlugin extends ObdeToPlugin implements IStartup {

  /**
   * Assigned in the constructor, so getDefault returns null until the plug-in instance has been
   * created, and returns the most recently created instance after that.
   */
  private static CDevPlugin plugin;

  public CDevPlugin() {
    plugin = this;
  }
  
  public static CDevPlugin getDefault() {
    return plugin;
  }
  
  public static final String PLUGIN_ID = "com.obdeto.ide.cdev";
  
  public static final String MAKE_TARGET_BUILDER = "org.eclipse.cdt.make.MakeTargetBuilder";
  
  /**
   *  Unique identifier for per-file project metadata for the PFCE.
   */
  public static QualifiedName perFileQualifiedName = new QualifiedName("TS_IDE", "PerFileSettings");
  
  /**
   * Required by IStartup but left empty, so being started early does no extra work.
   */
  public void earlyStartup() {
    // nothing to do at startup
  }
  
  /**
   * Disables indexing on the specified project handle.
   */
  public static void disableIndexing(IProject projectHandle) throws CoreException{
      // The existing CIndexer entry is removed before the null indexer is created, so the project
      // ends up with only the null indexer.
      ICDescriptorOperation op = new ICDescriptorOperation(){
          public void execute(ICDescriptor descriptor, IProgressMonitor monitor) throws CoreException {
              descriptor.remove("org.eclipse.cdt.core.CIndexer");
              descriptor.create("org.eclipse.cdt.core.CIndexer", "org.eclipse.cdt.core.nullindexer");    
          }
      };
      CCorePlugin.getDefault().getCDescriptorManager().runDescriptorOperation(projectHandle, op, null);

  }
  /**
   * Adds a persistent make target to the given container with the given name.  It also
   * adds the target with the same name.  If the container already has a make target with 
   * the same name, then that target will be deleted and a new target created and added.
   * @param container
   * @param targetName
   * @return Returns IMakeTarget that was created and marked as persistent.
   * @throws CoreException
   */
  public static IMakeTarget addPersistentTarget(IContainer container, String targetName) throws CoreException {
    // The name shown to the user and the goal passed to make are the same string.
    return addPersistentTarget(container, targetName, targetName);
  }
  
  /**
   * Adds a persistent make target to the given container with the given targetName
   * and buildTarget.  The targetName is what the user will see and the buildTarget is
   * what is actually used during the make.  This way we have verbose names for the user
   * and use symbolic names internally.  If the container already has a make target with 
   * the same name, then that target will be deleted and a new target created and added.
   * @param container
   * @param targetName
   * @return Returns IMakeTarget that was created and marked as persistent.
   * @throws CoreException
   */
  public static IMakeTarget addPersistentTarget(IContainer container, String targetName, String buildTarget) throws CoreException {
    IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
    
    // If the container already has a make target with the same name, then remove it.
    IMakeTarget oldTarget = manager.findTarget(container, targetName);
    if (oldTarget != null)
      manager.removeTarget(oldTarget);
    
    IProject project = container.getProject();
    // The target is created against the owning project even when the container is a folder;
    // addTarget then attaches it to the container itself.
    IMakeTarget target = manager.createTarget(project, targetName, MAKE_TARGET_BUILDER);
    // BUILD_TARGET is the goal handed to make, which may differ from the targetName the user sees.
    target.setBuildAttribute(IMakeTarget.BUILD_TARGET, buildTarget);
    manager.addTarget(container, target);
    return target;
  } 
  
  /**
   * Returns if we are set to terminate the curent launch if there is already
   * a launch running.
   * @return
   */
  public boolean isTerminatingLaunch() {
    // Defaults to true when the preference has never been stored, so an existing launch is
    // terminated unless the user turned this off.
    if (PlatformUI.getPreferenceStore().contains("com.obdeto.ide.TERMINATE_LAUNCH"))
      return PlatformUI.getPreferenceStore().getBoolean("com.obdeto.ide.TERMINATE_LAUNCH");
    return true;
  }

  /**
   * Returns the configuration for the given target.
   *  
   * If the project has any configurations, the first one is returned.
   * Otherwise the project's default configuration is returned.
   * 
   * If the project has no managed build info, then null is returned. 
   */
  public static IConfiguration getConfiguration(IResource target){
    // Build info is looked up by the resource's project, so every resource in one project gets the
    // same configuration.
    IManagedBuildInfo bInfo = ManagedBuildManager.getBuildInfo(target.getProject());
    if(bInfo == null){
      return null;
    }  
    if (target != null) {      
      IPath targetPath = target.getProjectRelativePath();
      // The name comparison has no effect; the first configuration is always used.
      IConfiguration[] configs = bInfo.getManagedProject().getConfigurations();
      // With no configurations, the project's default configuration is returned instead.
      if (configs.length != 0) {
        IConfiguration c = configs[0]; 
        c.getName().equals(targetPath.segment(0));
        return c;
      }
    }
    return bInfo.getDefaultConfiguration();    
  }
  
  /**
   * Unresolvable macros become empty and list values are joined with ':'. One pair of outer quotes
   * is stripped, so "\"/opt/lib\"" becomes /opt/lib.
   */
  private static String resolveValue(String value, IConfiguration config) throws CoreException {

    // 3 is the configuration context type of the build macro provider
    String ret = ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", ":",
        3,
        config);

    /*
     * the result may have multiple quotes for the composite
     * build macs (if any)
     * We have to remove the quote characters in order to be able
     * to add the string to the string array
     */
    if (ret.length() > 1 && ret.charAt(0) == '\"' && ret.charAt(ret.length() - 1) == '\"')
      ret = ret.substring(1, ret.length() - 1);
    
    return ret;
  }
  
  /**
   * Searches the given configuration for the library paths list of the
   * C and C++ linkers.  It also resolves all variables within the paths.
   */
  public static List<String> getLibraryPaths(IConfiguration config) throws CoreException {
    List<String> path;
    
    // Collects the paths of every C linker and then every C++ linker, in that order, and keeps
    // duplicates.
    ArrayList<String> ret =new ArrayList<String>(10);
    
    for (ITool linker : config.getToolsBySuperClassId("cdt.managedbuild.tool.gnu.c.linker")) {
    
      IOption option = linker.getOptionBySuperClassId("gnu.c.link.option.paths");

      path = (List<String>) option.getValue();
      
      for (String libPath : path) {
        ret.add(resolveValue(libPath, config)); 
      }
    }
    for (ITool linker : config.getToolsBySuperClassId("cdt.managedbuild.tool.gnu.cpp.linker")) {
      
      IOption option = linker.getOptionBySuperClassId("gnu.cpp.link.option.paths");

      path = (List<String>) option.getValue();  
      
      for (String libPath : path) {
        ret.add(resolveValue(libPath, config)); 
      }
    }
    return ret;
  }
  
  /**
   * A name starting with '/' is treated as absolute and only checked for existence. Otherwise each
   * path is tried in order, first with the name as given and then as lib<name>.so. For example,
   * "m" in /usr/lib tries /usr/lib/m and then /usr/lib/libm.so. The first existing file wins, and
   * null is returned if none exists.
   */
  private static File doLibSearch(String libName, List<String> libPaths) {
    File lib = null;
    if (libName.charAt(0) == '/') {
      lib = new File(libName);
      return lib.exists() ? lib : null;
    }
    else {
      for (String path : libPaths) {
        lib = new File(path, libName);
        if (lib.exists())
          return lib;
        lib = new File(path, "lib" + libName + ".so");
        if (lib.exists())
          return lib;
      }
    }
    return null;
  }
  
  /**
   * Library names that match no existing file are dropped silently. The same file can appear twice
   * if both linkers list it.
   */
  public static List<File> getLibraryFiles(IConfiguration config) throws CoreException {
    List<String> libs;
    
    ArrayList<File> ret =new ArrayList<File>(10);
    // Search paths are resolved once and shared by the C and C++ lookups.
    List<String> libPaths =getLibraryPaths(config);
    
    
    for (ITool linker : config.getToolsBySuperClassId("cdt.managedbuild.tool.gnu.c.linker")) {
      
      IOption option = linker.getOptionBySuperClassId("gnu.c.link.option.libs");      
      
      libs = (List<String>) option.getValue();
      
      for (String libName : libs) {
        File lib = doLibSearch(libName, libPaths);
        if (lib != null)
          ret.add(lib); 
      }
    }
    for (ITool linker : config.getToolsBySuperClassId("cdt.managedbuild.tool.gnu.cpp.linker")) {
      
      IOption option = linker.getOptionBySuperClassId("gnu.cpp.link.option.libs");      
      
      libs = (List<String>) option.getValue();
      
      for (String libName : libs) {
        File lib = doLibSearch(libName, libPaths);
        if (lib != null)
          ret.add(lib); 
      }
    }
    return ret;
  }
  
  /**
   * Returns the list of projects on which the target depends.
   * 
   * This does so by looking in the projects build properties for library paths
   * and if those library paths resolve to a directory in a project in the current
   * workspace then that project is returned in the resulting list.
   */
  public static List<IProject> getRequiredProjects(IResource target) throws CoreException {
    ArrayList<IProject> ret = new ArrayList<IProject>(10);

    IConfiguration config = getConfiguration(target);
    // A project without managed build info has no configuration and so depends on nothing.
    if (config == null)
      return Collections.emptyList();
    List<String> libPaths = getLibraryPaths(config);
    
    for (String libPath : libPaths) {
      // One location can map to several containers, so the same project may be added more than
      // once.
      IContainer[] containers = getWorkspace().getRoot().findContainersForLocation(new Path(libPath));
      for (IContainer container : containers) {
        IProject proj = container.getProject();
        if (proj != null)
          ret.add(proj);
      }
    }
    return ret;
  }
  
  
}
