package com.obdeto.core.sdk.core;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

// ObdeTo SDK IDL -- IToolchainDetector

/**
 * Finds toolchains in a directory and turns them into toolchain objects
 */
public interface IToolchainDetector
{
	/**
	 * Detect the toolchains in the given directory
	 * @return Array of possible choices? detected from the dir
	 */
	public IDetectedToolchain[] detectToolchains(File toolchainDir);

	/**
	 * Create a toolchain from a detected one
	 * @return the created toolchain
	 */
	public IMutableToolchain makeToolchain(IDetectedToolchain toolchain) throws CoreException;

	/** A toolchain found by a detector */
	public static interface IDetectedToolchain
	{
		/**
		 * The compiler file that detection found. makeToolchain turns this entry into a mutable
		 * toolchain and may fail with CoreException.
		 */
		public File getCompiler();
	}

}  //end interface IToolchainDetector
