/*
 * Tool records one tool's type, relative path, name and resolved file, plus parameters split into
 * required and default lists. genToolFile builds the file location that callers pass in. exists
 * probes that file, and on Windows also its .exe and .lnk variants. check turns a failed probe
 * into a one-line message.
 */
package com.obdeto.core.sdk.internal;

import com.obdeto.core.OSInfo;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolParameter;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class Tool implements ITool {

	private String type_;
	private String path_;
	private String name_;
	private File toolFile_; 
	private List defaultParameters_;
	private List requiredParameters_;
	
	public Tool(String type, String path, String name, File toolFile) {
		type_ = type;
		path_ = path;
		name_ = name;
		toolFile_=toolFile;
		defaultParameters_=new Vector(0,1);
		requiredParameters_=new Vector(0,1);
	}
	
	static String genToolFile(String tcPath, String path, String name) {
		// The parts are joined as root + "/" + path + "/" + name, so an empty path gives a doubled
		// separator before native conversion.
		return PathConverter.getNativePath(PathConverter.getUnixPath(tcPath)+"/"+path+"/"+name);
	}
	
	public String getType() {
		return type_;
	}
	
	/**
	 * Each list keeps insertion order, and adding the same parameter twice stores it twice.
	 */
	void addParameter(IToolParameter param, boolean fRequired) {
		if (fRequired) {
			requiredParameters_.add(param);
		} else {
			defaultParameters_.add(param);
		}
	}

	public File getToolFile() {
		return toolFile_;
	}
	
	public String getPath() {
		return path_;
	}
	
	public String getName() {
		return name_;
	}

	public void setName(String name) throws java.lang.UnsupportedOperationException{
		// The name is fixed at construction, so this always throws.
		throw new java.lang.UnsupportedOperationException();
		}
	
	public IToolParameter[] getDefaultParameters() {
		IToolParameter[] values = new IToolParameter[defaultParameters_.size()];
		return (IToolParameter[])defaultParameters_.toArray(values);
	}

	public IToolParameter[] getRequiredParameters() {
		IToolParameter[] values =  new IToolParameter[requiredParameters_.size()];
		return (IToolParameter[])requiredParameters_.toArray(values);
	}

	public boolean exists() {
		if (toolFile_.exists())
			return true;

		// On the Windows side, try checking for the .exe extension
		if (OSInfo.isWindows())
		{
			// Probes run in the order plain, .exe, .lnk, .exe.lnk, and the first existing one
			// wins.
			File exePath = new File(toolFile_.toString() + ".exe");
			if (exePath.exists())
				return true;

			// Look for Windows LNK files, appending .lnk first to the plain path and then to the exe path
			File lnkPath = new File(toolFile_.toString()+".lnk");
			if (lnkPath.exists())
				return true;

			File lnkExePath = new File(exePath.toString()+".lnk");
			if (lnkExePath.exists())
				return true;
		}

		return false;
	}	
	
	public String check() {
		String strError = ""; //$NON-NLS-1$
		if (!this.exists()) {
			// An empty result means no error. The message names the parent directory, not the tool
			// file.
			strError = type_+" does not exist at "+getAbsoluteToolDirPath(toolFile_.getAbsolutePath())+"\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}		
		return strError;
	}

	// truncates the exename from the absolute path 
	private String getAbsoluteToolDirPath(String location) {
		// The path must contain a separator; for example, "/opt/tc/bin/gcc" yields "/opt/tc/bin".
		int i = location.lastIndexOf(File.separatorChar);
		return location.substring(0,i);		
	}
}
