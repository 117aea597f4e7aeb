package com.obdeto.core.sdk.internal;

import com.obdeto.core.data.ItemBase;
import com.obdeto.core.data.StringId;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IBsp;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Toolchain extends ItemBase implements IToolchain,
												IMutableToolchain {
	private String version = null;
	private String buildNumber = null;
    private File pathFile_;
    private String pathStr_;
    private List binPaths_;
    /**
     * Keyed by tool type, so a second tool of the same type replaces the first.
     */
    private Map tools_=new HashMap(17);
	private File descriptor;
	private int type;

	public Toolchain() {
        binPaths_=new Vector(1, 1);
	}
	
	public StringId getStringId() {
		return (StringId)getId();
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String v) {
		version=v;
	}
	
	public String getBuildNumber()
	{
		return buildNumber;
	}
	
	public void setBuildNumber(String bn) {
		buildNumber=bn;
	}

	public File getDescriptorFile() {
		return descriptor;
	}

	public void setDescriptorFile(File df) {
		descriptor=df;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int tp) {
		type=tp;
	}

    /**
     * Keeps the given string and a native-form File in step. Null clears both.
     */
    public void setPathString(String path) {
        pathStr_=path;
        if (path!=null) {
            String nativePath=PathConverter.getNativePath(path);
            pathFile_=new File(nativePath);
        } else {
            pathFile_=null;
        }
    }

	/**
	 * Set the path of this toolchain to the given file.  This bypasses
	 * the conversion to native format performed by setPathString, and
	 * may only be used while no path string is set.
	 */
	void setPathFile(File file) {
		if (pathStr_!=null)
			throw new RuntimeException("Shouldn't be called with non-null path");
		pathFile_=file;
	}

    public ITool newTool(String type, String name, String path) {
        // A path must already be set. With none, pathFile_ is null and this throws
        // NullPointerException.
        File toolFile=new File(Tool.genToolFile(pathFile_.toString(), path, name));
        Tool newTool=new Tool(type, path, name, toolFile);
        addTool(newTool);
        return newTool;
    }

    /**
     * binPaths_ holds each distinct parent directory once, in first-seen order. Replacing a tool
     * of the same type leaves the old directory listed.
     */
    void addTool(ITool tool) {
        tools_.put(tool.getType(), tool);
        File path=tool.getToolFile().getParentFile();
        if (path!=null) {
            if (!binPaths_.contains(path))
                binPaths_.add(path);
        }
    }


    /**
     * Clears both collections together so binPaths_ never names a directory of a removed tool.
     */
    public void removeAllTools() {
        tools_.clear();
        binPaths_.clear();
    }

	public File getPath() {
		return pathFile_;
	}

    public String getPathString() {
        return pathStr_;
    }

	public File[] getBinPaths() {
        File[] values=new File[binPaths_.size()];
        return (File[])binPaths_.toArray(values);
	}

    public ITool getTool(String toolId) {
        return (ITool)tools_.get(toolId);
    }

	public ITool[] getTools() {
        ITool[] values=new ITool[tools_.size()];
        return (ITool[])tools_.values().toArray(values);
	}

    public boolean exists() {
		if (pathFile_==null) {
			return false;
		} else {
	        return pathFile_.exists();
		}
    }

    /**
     * Collects every problem found, one per line. An empty result means none were found.
     */
    public String check() {
        StringBuffer strErrors=new StringBuffer();
        String strToolErrors= new String();
        if (this.getPath()==null ) {
            strErrors.append("Toolchain path not present\n");          //$NON-NLS-1$
        } else {
            if (!this.getPath().exists()) {
                strErrors.append("Toolchain path "+getPath().getAbsolutePath()+" does not exist\n");    //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
		if (!tools_.isEmpty()) {
			ITool aryTools[] = getTools();
			for (int nIndex = 0; nIndex < aryTools.length; nIndex++) {
				strToolErrors = aryTools[nIndex].check();
				strErrors.append(strToolErrors);
			}
		} else {
			strErrors.append("Toolchain does not contain any tools\n");  //$NON-NLS-1$
		}
        
        return strErrors.toString();
    }


    /**
     * Matches on exact string equality between this toolchain's native path and each BSP's tools
     * directory. Every BSP from the manager is cast to Bsp. Returns null when no path is set or
     * nothing matches.
     */
    public IBsp getBsp(IToolchainManager tcm) {
        // Get Toolchain Manager if tcm is null
        if (tcm == null) {
            tcm = SdkPlugin.getToolchainManager();
        }

        String tcPath = this.getPath() == null ? null : this.getPath().toString();

		if (tcPath != null) {
			IBsp[] bsps= tcm.getBsps();

			for (int i = 0; i < bsps.length; i++) {
			    String bspPath = ((Bsp) (bsps[i])).getToolsDir();
			    
			    if ((bspPath !=null) 
			    		&& (bspPath.equals(tcPath))) {
			        return bsps[i];
			    }
			}
		}
		return null;
    }
    
    /**
     * Get the cross-compilation prefix, if there is one.
     * 
     * Note that this code only looks for the prefix for GNU toolchains.
     * 
     * This function returns only the prefix. It does not return
     * the entire path to the compiler.
     * 
     * If unable to determine the prefix, it returns an empty string.
     * 
     * @return cross-compilation prefix.  May be empty if unable to 
     * determine the prefix.
     */
	public String getCrossCmplPrefix() {
		// Only an existing CC whose name ends in "gcc" yields a prefix. For example,
		// "arm-linux-gcc" gives "arm-linux-", while a bare "gcc" has no '-', so lastIndexOf gives
		// -1, +1 gives 0, and the prefix is "".
		String prefix = null;
		
		// get CC and strip the tool name from it
		ITool cc = getTool("CC");
		if (cc != null && cc.exists()) {
			String name = cc.getName();
			if (name.endsWith("gcc")) {
				prefix = getPrefix(name);
			}
		}
			
		if (prefix == null)
			prefix = "";
		
		return prefix;
	}
	
	// Returns the cross-compilation prefix including the absolute path of CC,
	// or an empty string if it cannot be determined.
	public String getAbsoluteCrossCmplPrefix() {
		String absolutePrefix = null;
		
		// get CC and strip the tool name from it
		ITool cc = getTool("CC");
		if (cc != null && cc.exists()) {
			// Converted to Unix form so the returned prefix uses '/'. For example,
			// "/opt/tc/bin/arm-linux-gcc" gives "/opt/tc/bin/arm-linux-".
			String path = PathConverter.getUnixPath(cc.getToolFile().toString());
			if (path.endsWith("gcc")) {
				absolutePrefix = getPrefix(path);
			}
		}
			
		if (absolutePrefix == null)
			absolutePrefix = "";
		
		return absolutePrefix;
	}
	
	private String getPrefix (String fileName) {
		// +1 because we want prefix to include the '-', or the '/' of a tool without a prefix
		return fileName.substring(0, Math.max(fileName.lastIndexOf('-'), fileName.lastIndexOf('/')) + 1);
	}
	
	private static final String CC_NAME = "gcc";
}
