package com.obdeto.core.sdk.core;

import com.obdeto.core.data.StringId;

// ObdeTo SDK IDL -- IToolchainListener

/**
 * Interface class for advertising toolchain changes
 */
public interface IToolchainListener
{
	/**
	 * Notification that a toolchain is added
	 * @param id the id of the tool chain added
	 */
	public void toolchainAdded(StringId id);

	/**
	 * Notification that a toolchain is removed
	 * @param id the id of the tool chain removed
	 */
	public void toolchainRemoved(StringId id);

	/**
	 * Notification that a toolchain id is changed
	 * @param oldId the previous id of the tool chain
	 * @param newId the new id.  We pass these seperately in case
	 * listeners are key on ID.
	 */
	public void toolchainIdChanged(StringId oldId, StringId newId);

	/**
	 * Notification that a toolchain contents has changed
	 * @param id the id of the tool chain altered
	 */
	public void toolchainAltered(StringId id);

}  //end interface IToolchainListener
