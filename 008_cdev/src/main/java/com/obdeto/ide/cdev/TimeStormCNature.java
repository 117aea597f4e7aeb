package com.obdeto.ide.cdev;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IToolchain;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TimeStorm C project nature handling.  This class helps in adding and
 * removing natures as well as querying a project to see if it has the 
 * nature.
 */
public class TimeStormCNature implements IProjectNature {
  
  /**
   * Evaluated when the class is loaded, from CDevPlugin.getDefault(). The plug-in instance must
   * therefore exist before this class is first touched, or class initialization fails with a
   * NullPointerException.
   */
  public static final String NATURE_ID = CDevPlugin.getDefault().getPluginId() + ".timestormCNature";
  public static final String BUILDER_ID = CDevPlugin.getDefault().getPluginId() + ".genmakebuilder";
  
  /** The ID of the exe target family as seen in the plugin.xml */
  public static final String EXE_TARGET_ID = CDevPlugin.PLUGIN_ID + ".target.exe";
  /** The ID of the shared library target family as seen in the plugin.xml */
  public static final String SHARED_LIB_TARGET_ID = CDevPlugin.PLUGIN_ID + ".target.so";
  /** The ID of the static library target family as seen in the plugin.xml */
  public static final String STATIC_LIB_TARGET_ID = CDevPlugin.PLUGIN_ID + ".target.lib";
  /** The id of the kernel module target family 2.6 (.ko)*/
  public final static String KERNEL_MOD_26_TARGET_ID = "com.obdeto.ide.kernel.target.ko";
  /** The id of the kernel module target family 2.4 (.o) */
  public final static String KERNEL_MOD_24_TARGET_ID = "com.obdeto.ide.kernel.target.o";
  
  public static final String ASSEMBLER_TOOL_ID = "cdt.managedbuild.tool.gnu.assembler";
  public final static String C_LINKER_TOOL_ID = "cdt.managedbuild.tool.gnu.c.linker";
  public final static String C_LIBPATH_OPTION_ID = "gnu.c.link.option.paths";
  public final static String C_LIBS_OPTIONS_ID = "gnu.c.link.option.libs";
  public static final String CXX_LINKER_TOOL_ID = "cdt.managedbuild.tool.gnu.cpp.linker";
  public static final String CXX_LIBPATH_OPTION_ID = "gnu.cpp.link.option.paths";
  public static final String CXX_LIBS_OPTIONS_ID = "gnu.cpp.link.option.libs";
  
  /** id for the hidden option we add in the specs to hold the toolchain name */
  public static final String TOOLCHAIN_OPTION_ID = "com.obdeto.ide.cdev.option.toolchain";
  
  /** this is the toolchain ID used for projects which don't have any more-specific toolchain */
  public static final String BASE_TOOLCHAIN_ID = "com.obdeto.ide.cdev.toolchain.base";

  /**
   * isTimeStormProject matches this anywhere in the toolchain id, not only at its start.
   */
  public static final String OBDETO_TOOLCHAIN_PREFIX = "com.obdeto";
  
  /** The unique ID for per-project timestorm data in the eclipse project. */
  public static final String TS_PROJECT_DATA="com.obdeto.ide.cdev.projectData";
  
  /** The top-level xml element for project data */
  public static final String TS_DATA_ELEMENT = "tsData";
  
  /** The attribute in the element that holds the kernel dir */
  public static final String KERNEL_DIR = "kernelDir";

  /** The attribute in the element that holds the kernel output dir */
  public static final String KERNEL_OUTPUT_DIR = "kernelOutputDir";
  
  /** The attribute in the element that holds the architecture */
  public static final String KERNEL_ARCH = "arch";
  
  
  /**
   * Set by the platform through setProject; this class never assigns it otherwise.
   */
  private IProject project;
  
  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IProjectNature#configure()
   */
  public void configure() throws CoreException {
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IProjectNature#deconfigure()
   */
  public void deconfigure() throws CoreException {
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IProjectNature#getProject()
   */
  public IProject getProject() {
    return project;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IProjectNature#setProject(org.eclipse.core.resources.IProject)
   */
  public void setProject(IProject project) {
    this.project = project;
  }
  
  /**
   * Adds a TimeStorm C project nature to the Managed C project with the given
   * natureId.
   * @param project
   * @param mon
   * @throws CoreException
   */
  public static void addTimeStormCNature(IProject project, IProgressMonitor mon) throws CoreException {
    ManagedCProjectNature.addNature(project, NATURE_ID, mon);
  }

  /**
   * Removes the TimeStorm C project nature from the Managed C project if
   * it is present.
   * @param project
   * @param mon
   * @throws CoreException
   */
  public static void removeTimeStormCNature(IProject project, IProgressMonitor mon) throws CoreException {
    ManagedCProjectNature.removeNature(project, NATURE_ID, mon);
  }

  public static boolean isTimeStormProject(IProject project) throws CoreException {
    IManagedBuildInfo info =ManagedBuildManager.getBuildInfo(project);
    if(info==null){
      return false;
    }
    
    // Only the default configuration's toolchain is examined, and the match is a substring test.
    IToolChain tc= info.getDefaultConfiguration().getToolChain(); 
    if( tc.getId().indexOf(OBDETO_TOOLCHAIN_PREFIX)>=0 ){
      return true;
    } 
    return false;
  }

  /**
   * Used only in assert statements, so it runs only when assertions are enabled. A CoreException
   * is logged and reported as false.
   */
  private static boolean checkNature(IProject project) {
    try {
      return isTimeStormProject(project);
    } catch (CoreException ex) {
      CDevPlugin.getDefault().log(ex);
      return false;
    }
      
  }
  
  /**
   * Gets the project's target ID (e.g. self.target.exe), which is the
   * ID of the managed project's project type.
   * @param project
   * @return
   */
  public static String getTimeStormTargetId(IProject project) {
    // The project must have managed build info, because nothing else here checks for it when
    // assertions are off.
    assert checkNature(project);
    return ManagedBuildManager.getBuildInfo(project).getManagedProject().getProjectType().getId();
  }
  
  /** 
   * Returns if this C project is a .ko or .o project.
   * @param project
   * @return
   */
  public static boolean isLKMProject(IProject project) {
	  try {
		  		// Checked first so that getTimeStormTargetId is only reached for projects that
		  		// have managed build info.
		  		if(!isTimeStormProject(project)) return false;
	        String targetId = getTimeStormTargetId(project);
	        // Both the 2.4 (.o) and the 2.6 (.ko) kernel module target families count.
	        if (targetId.equals(KERNEL_MOD_24_TARGET_ID) || targetId.equals(KERNEL_MOD_26_TARGET_ID)) {
	          return true;
	        }
	  } catch (CoreException e) {
		  // Should never happen
	  }
      return false;
  }
  
  /**
   * Adds the TimeStorm builder as the first builder of the project.
   * @param project
   * @param monitor
   * @throws CoreException
   */
  public static void addTimeStormBuilder(IProject project, IProgressMonitor monitor) throws CoreException {
    IProjectDescription description = project.getDescription();
    ICommand[] commands = description.getBuildSpec();
    ICommand command = description.newCommand();
    command.setBuilderName(BUILDER_ID);
    ICommand[] newCommands = new ICommand[commands.length+1];
    // Existing builders shift up one slot so the new builder runs first. No check for an existing
    // entry is made, so two calls add it twice.
    System.arraycopy(commands, 0, newCommands, 1, commands.length);
    newCommands[0] = command;
    description.setBuildSpec(newCommands);

    project.setDescription(description, null);
  }
  
  /**
   * Removes the TimeStorm builder if it is contained in the project's
   * list of builders.
   * @param project
   * @param monitor
   * @throws CoreException
   */
  public static void removeTimeStormBuilder(IProject project, IProgressMonitor monitor) throws CoreException {
    IProjectDescription description = project.getDescription();
    ICommand[] commands = description.getBuildSpec();
    
    // The loop keeps the last matching index, so each call removes at most one occurrence.
    int builder_index = -1;
    for (int i = 0; i < commands.length; ++i) {
      if (BUILDER_ID.equals(commands[i].getBuilderName())) {
        builder_index = i;
      }
    }
    
    // At the front: with 3 commands, entries 1 and 2 are copied into a 2-slot array.
    if ( 0 == builder_index ) {
      ICommand[] newCommands = new ICommand[commands.length - 1];
      System.arraycopy(commands, 1, newCommands, 0, commands.length - 1);
      
      description.setBuildSpec(newCommands);
      project.setDescription(description, null);
    }
    else if (-1 != builder_index ) {
      ICommand[] newCommands = new ICommand[commands.length - 1];
      System.arraycopy(commands, 0, newCommands, 0, builder_index);
      System.arraycopy(commands, builder_index + 1, newCommands, builder_index, commands.length - (builder_index + 1) );

      description.setBuildSpec(newCommands);
      project.setDescription(description, null);
    }
    
  }
  
  /**
   * Returns the list of build configurations for the given TimeStorm project.
   * @param project
   * @return
   */
  public static IConfiguration[] getBuildConfigurations(IProject project) {
    // The project must have managed build info, for the same reason as getTimeStormTargetId.
    assert checkNature(project);
    return ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
  }

  /** Returns true if the argument is a timestorm configuration */
  public static boolean isTimeStormConfig(IConfiguration config) {
    return isTimeStormConfig(config.getToolChain());
  }
  
  /** Returns true if the argument a timestorm toolchain */
  public static boolean isTimeStormConfig(IToolChain tc) {
    
    boolean ret=false;
    // Walks the superclass chain, so a toolchain derived from the base toolchain at any depth
    // counts. A null toolchain yields false.
    while(tc!=null){
      if(tc.getId().equals(BASE_TOOLCHAIN_ID)){
        ret=true;
        break;
      }
      tc=tc.getSuperClass();
    }
    return ret;
  }
  
  /** Returns the toolchain configured for the given config object */
  public static IToolchain getToolchain(IConfiguration  config) throws BuildException{
    String id = getToolchainId(config);
    // There is no toolchain when the hidden option is absent.
    if (id == null)
      return null;
    return SdkPlugin.getToolchainManager().getToolchain(new StringId(id));
  }

  /** Returns the toolchain identifier configured for the given config object */
  public static String getToolchainId(IConfiguration  config) throws BuildException{
    return getHiddenOption(config, TOOLCHAIN_OPTION_ID);
  }

  /**
   * The hidden option lives on the assembler tool. The first assembler tool defining it wins, and
   * null is returned if none does.
   */
  private static String getHiddenOption(IConfiguration  config, String optionId) throws BuildException{
    // must be at least one assembler tool
    ITool[] asTools = config.getToolsBySuperClassId(ASSEMBLER_TOOL_ID);
    assert(asTools.length == 1);
    
    for (ITool tool : asTools) {
      IOption opt = tool.getOptionBySuperClassId(optionId);
      if (opt != null) {
        return opt.getStringValue();
      }
    }
    return null;
  }

  /** Sets the toolchain configured for the given config object */
  public static void setToolchain(IConfiguration  config, IToolchain tc) throws BuildException {
    setToolchainId(config, tc.getStringId().getIdString());
  }

  /** Sets the toolchain identifier configured for the given config object */
  public static void setToolchainId(IConfiguration  config, String tcId) throws BuildException {
    setHiddenOption(config, TOOLCHAIN_OPTION_ID, tcId);
  }
  
  /**
   * Writes to every assembler tool that defines the option, and does nothing if none defines it.
   */
  private static void setHiddenOption(IConfiguration config, String optionId, String value) throws BuildException{
    // must be at least one assembler tool
    ITool[] asTools = config.getToolsBySuperClassId(ASSEMBLER_TOOL_ID);
    assert(asTools.length == 1);
    
    for (ITool tool : asTools) {
      IOption opt = tool.getOptionBySuperClassId(optionId);
      if (opt != null) {
        config.setOption(tool, opt, value);
      }
    }
  }
  
  
  /** get the kernel dir configured for this project */
  public static String getKernelDir(IProject project) throws CoreException {
    return getKernelDir(CCorePlugin.getDefault().getCProjectDescription(project, false));
  }

  /** get the kernel dir configured for this descriptor */
  public static String getKernelDir(ICDescriptor descriptor) throws CoreException {
    return getProjectData(descriptor, KERNEL_DIR);
  }
  
  /** sets the new kernel dir for this descriptor */
  public static void setKernelDir(ICDescriptor descriptor, String dir) throws CoreException {
    setProjectData(descriptor, KERNEL_DIR, dir);
  }
  
  /** get the kernel output dir configured for this project */
  public static String getKernelOutputDir(IProject project) throws CoreException {
    return getKernelOutputDir(CCorePlugin.getDefault().getCProjectDescription(project, false));
  }

  /** get the kernel output dir configured for this descriptor */
  public static String getKernelOutputDir(ICDescriptor descriptor) throws CoreException {
    return getProjectData(descriptor, KERNEL_OUTPUT_DIR);
  }
  
  /** sets the new kernel output dir for this descriptor */
  public static void setKernelOutputDir(ICDescriptor descriptor, String dir) throws CoreException {
    setProjectData(descriptor, KERNEL_OUTPUT_DIR, dir);
  }
  
  public static String getKernelArch(IProject project) throws CoreException {
    return getKernelArch(CCorePlugin.getDefault().getCProjectDescription(project, false));
  }
  
  public static String getKernelArch(ICDescriptor descriptor) throws CoreException {
    return getProjectData(descriptor, KERNEL_ARCH);
  }
  
  public static void setKernelArch(ICDescriptor descriptor, String arch) throws CoreException {
    setProjectData(descriptor, KERNEL_ARCH, arch);
  }
  
  /**
   * Values are attributes of a single tsData child somewhere under the project-data element. Null
   * means no child exists yet. Per DOM, a missing attribute on an existing child reads as an empty
   * string.
   */
  private static String getProjectData(ICDescriptor descriptor, String attr) throws CoreException {
    Element top = descriptor.getProjectData(TS_PROJECT_DATA);
    NodeList list = top.getElementsByTagName(TS_DATA_ELEMENT);
    assert(list.getLength() <= 1);
    Element child = (Element) list.item(0);
    if (child == null)
      return null;
    return child.getAttribute(attr);
  }

  private static void setProjectData(ICDescriptor descriptor, String attr, String value) throws CoreException {
    Element top = descriptor.getProjectData(TS_PROJECT_DATA);
    NodeList list = top.getElementsByTagName(TS_DATA_ELEMENT);
    assert(list.getLength() <= 1);
    Element child = (Element) list.item(0);
    // The child is created on the first set, so the kernel dir, output dir and arch all share one
    // element.
    if (child == null) {
      child = top.getOwnerDocument().createElement(TS_DATA_ELEMENT);
      top.appendChild(child);
    }
    child.setAttribute(attr, value);
  }


}
