package com.obdeto.ide.cdev.managedbuilder.internal;

import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.PluginVersionIdentifier;

// Reports every toolchain it is attached to as unsupported, which hides it

public class HiddenToolchainSupport implements IManagedIsToolChainSupported {

	public boolean isSupported(IToolChain toolChain, PluginVersionIdentifier version, String instance) {
		// The toolchain, version and instance arguments are ignored, so the answer never varies.
		return false;
	}

}
