package com.obdeto.core.sdk;

import com.obdeto.core.alpha.core.ObdeToPlugin;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.internal.ToolchainManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;

/**
 * Core plugin class, primarily used to manage toolchains
 */
public class SdkPlugin extends ObdeToPlugin
{
	/** Default singleton plugin instance */
	private static SdkPlugin fPlugin;

	/** Newline-separated list of toolchain error messages */
	private static String toolchainErrors;

	/** Handles toolchain selection and inventory */
	private IToolchainManager toolChainManager;

	/** Simply set the singleton plugin instance field */
	public SdkPlugin() { 
		super();
		// The framework creates the plugin, so getDefault() returns null until that constructor
		// has run.
		fPlugin = this; 
	}

	/** Returns the default SdkPlugin singleton instance */
	public static SdkPlugin getDefault() {
		return fPlugin;		
	}

	/////////////////////////////////////////////////////////
	// Plugin starting and stopping
	/////////////////////////////////////////////////////////

	/** 
	 * Creates the toolchain manager and reads the toolchain descriptors.
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);  //callback

		// Creating the manager and reading its list under one lock makes
		// internalGetToolchainManager, which takes the same lock, wait until the list has been
		// read if start is still running.
		synchronized (this) {
			//construct any associated objects
			toolChainManager = new ToolchainManager();

			//do some JIT initialization
			initToolchainManager();
		}
	}

	/**
	 * Convenience accessor to stored toolchain manager
	 * @return This plugin's toolchain manager
	 */
	private IToolchainManager internalGetToolchainManager() {
		synchronized (this) {
			return toolChainManager;
		}
	}  //end internalGetToolchainManager()

	/** Get SdkPlugin's instance of the ToolchainManager */
	public static IToolchainManager getToolchainManager() {
		return getDefault().internalGetToolchainManager();
	}

	/**
	 * Convenience method to return validation error messages.
	 * @return A list of Status objects, or an array of length 0.
	 */
	public static IStatus[] getToolchainErrors()
	{
		// toolchainErrors is assigned only in initToolchainManager, so this needs start() to have
		// run first. split drops trailing empty strings, but doubled newlines still leave empty
		// ones: "a\n\nb" gives ["a", "", "b"], and only two statuses.
		String []errors = toolchainErrors.split("\\n");  //split on newline
		ArrayList <IStatus> list = new ArrayList <IStatus> ();
		for (int i = 0; i < errors.length; i++) {
			//aren't any errors created from newline splitting without a preceding char, so skip ""
			if (!errors[i].equals("")) {
				IStatus status = getDefault().makeStatus(IStatus.ERROR,errors[i]);
				list.add(status);
			} 
		}

		return list.toArray(new IStatus[list.size()]);
	}  //end getToolchainErrors

	/**
	 * Checks to see if the supplied path points to a valid kernel source
	 * directory.  Determines this by looking for certain internal build
	 * directories.
	 * 
	 * @param path Path to a Linux kernel source directory
	 * @return Guess whether the specified directory is linux kernel source dir
	 */
	public static boolean isKernelSrcDir(String path)
	{
		// All three entries must exist. exists() is true for plain files as well as directories.
		File fms = new File(path, "mm"),
		fnet = new File(path, "net"), 
		farch = new File(path, "arch");
		if (fms.exists() && fnet.exists() && farch.exists()) 
			return true;
		else
			return false;
	}  //end isKernelSrcDir()

	/**
	 * Initialization code that must run prior to clients getting the toolchain manager
	 */
	private void initToolchainManager()
	{
		// The assert only runs when assertions are enabled (-ea).
		assert Thread.holdsLock(this);  //this method should have synchronized access

		//read toolchain descriptors
		toolchainErrors = toolChainManager.refreshList();
		// An empty string from refreshList means no errors, and nothing is logged.
		if (toolchainErrors.length() != 0) 
			log("Trouble reading toolchains: "+toolchainErrors);
	}  //end initToolchainManager()

}  //end class SdkPlugin
