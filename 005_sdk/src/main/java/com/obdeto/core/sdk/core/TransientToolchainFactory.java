/*
 * Creates and edits toolchains that are not registered with the toolchain manager, keeping each
 * one's descriptor file named after its id. Every edit first refuses a toolchain that the manager
 * returns for the same id.
 */
package com.obdeto.core.sdk.core;

import com.obdeto.core.data.StringId;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.internal.Toolchain;
import com.obdeto.core.sdk.internal.ToolchainManager;

import java.io.File;

/**
 * Handles creating and modifying toolchains.
 */
public class TransientToolchainFactory 
{
	private static final TransientToolchainFactory INSTANCE = new TransientToolchainFactory();

	public static TransientToolchainFactory getInstance()
	{
		return INSTANCE;
	}

	private ToolchainManager tcManager;

	{
		// Runs when INSTANCE is built during class initialization, so SdkPlugin must already be
		// started; the cast relies on the manager being the ToolchainManager that start creates.
		tcManager = (ToolchainManager)SdkPlugin.getToolchainManager();
	}

	public IMutableToolchain newToolchain() 
	{
		return new Toolchain();
	}

	/** Create a transient toolchain with the given id and type */
	public IMutableToolchain newToolchain(StringId id, int type) 
	{
		IMutableToolchain ret = newToolchain();
		// The id is set before the type because switchType names the descriptor from the current
		// id: id "arm" gives arm.xml in the directory for that type.
		switchId(ret, id);
		switchType(ret, type);
		return ret;
	}

	/** Rejects toolchains that are registered with the toolchain manager */
	private void checkTransient(IToolchain tc)
	{
		// Compares by identity, so a separate object that carries a registered id still passes.
		if (tcManager.getToolchain(tc.getStringId()) == tc) {
			throw new IllegalArgumentException("Non-transient toolchain");
		}
	}

	/** Change toolchain's descriptor file */
	public void switchDescriptor(IMutableToolchain tc, File newDesc)
	{
		checkTransient(tc);
		((Toolchain)tc).setDescriptorFile(newDesc);
	}

	/** Change toolchain's id */
	public void switchId(IMutableToolchain tc, StringId newId)
	{
		checkTransient(tc);
		tc.setId(newId);

		File oldDescFile = tc.getDescriptorFile();

		if (oldDescFile != null) {
			// Keeps the old directory and renames only the file, so dir/old.xml becomes
			// dir/new.xml.
			String filename = newId.getIdString() + ".xml";
			((Toolchain)tc).setDescriptorFile(new File(oldDescFile.getParent(),filename));
		}
	}

	/** Change toolchain's type */
	public void switchType(IMutableToolchain tc, int type)
	{
		checkTransient(tc);

		((Toolchain)tc).setType(type);

		// switch descriptor file
		File destDir = tcManager.getDestinationDir(type);

		String filename = tc.getId() + ".xml";
		File descFile = new File(destDir, filename);

		((Toolchain) tc).setDescriptorFile(descFile);
	}
}
