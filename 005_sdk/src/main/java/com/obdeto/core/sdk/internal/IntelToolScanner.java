package com.obdeto.core.sdk.internal;

import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IMutableToolchain;

import java.io.File;

/**
 * A ToolScanner for Intel toolchains.
 */
public class IntelToolScanner extends ToolchainDetector.ToolScanner {

//##########################################################################################
// Static Fields
//##########################################################################################
    /** The name of the Intel compiler on Linux for IA32 architecture. */
    private static final String IA32_LINUX_COMPILER = "icc";  //$NON-NLS-1$

    /** The name of the Intel compiler on Linux for IA64 architecture. */
    private static final String IA64_LINUX_COMPILER = "ecc";  //$NON-NLS-1$

    /** The name of the Intel debugger on Linux. */
    private static final String LINUX_DEBUGGER = "idb";  //$NON-NLS-1$

//##########################################################################################
// Public
//##########################################################################################
    /* (non-Javadoc)
     * @see com.obdeto.core.sdk.internal.ToolchainDetector.ToolScanner#isCompiler(java.io.File)
     */
    public boolean isCompiler(File file) {
		String filename = file.getName();
		// Only the exact names match, so a prefixed name such as "x-icc" is not treated as a
		// compiler.
		if (!(filename.equals(IA32_LINUX_COMPILER) || filename.equals(IA64_LINUX_COMPILER)))
			return false;

		return true;
    }

    /* (non-Javadoc)
     * @see com.obdeto.core.sdk.internal.ToolchainDetector.ToolScanner#makeToolchain(com.obdeto.core.sdk.internal.ToolchainDetector.DetectedToolchain)
     */
    public IMutableToolchain makeToolchain(ToolchainDetector.DetectedToolchain detected) {
		File compilerFile = detected.getCompiler();
		String compilerName = compilerFile.getName();

		String arch;
		if (compilerName.equals(IA32_LINUX_COMPILER)) {
		    arch = SdkPlugin.getDefault().getMessage("IntelToolScanner_Arch-ia32"); //$NON-NLS-1$
		} else if (compilerName.equals(IA64_LINUX_COMPILER)) {
		    arch = SdkPlugin.getDefault().getMessage("IntelToolScanner_Arch-ia64"); //$NON-NLS-1$
		} else {
		    // Reached only when makeToolchain gets a compiler that isCompiler would reject; the
		    // architecture is then empty.
		    arch = ""; //$NON-NLS-1$
		}

		String tcName = SdkPlugin.getDefault().getFormattedMessage("IntelToolScanner_NamePattern", arch); //$NON-NLS-1$
		String tcDesc = ToolchainDetector.getDefaultDescription(arch);
		String tcVendor = SdkPlugin.getDefault().getMessage("IntelToolScanner_IntelVendor"); //$NON-NLS-1$
		File binDir = compilerFile.getParentFile();
		// Intel toolchains get no version or build number.
		IMutableToolchain ret = getToolchainDetector().defaultToolchain(binDir, tcName, tcDesc, arch, tcVendor, null, null);
		// The one compiler driver is registered for compiling, preprocessing, linking and
		// assembling alike.
		ret.newTool("CC", compilerName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		ret.newTool("CPP", compilerName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		ret.newTool("LD", compilerName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		ret.newTool("CXX", compilerName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		ret.newTool("AS", compilerName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		File idbFile = new File(binDir, LINUX_DEBUGGER);
		// The debugger is registered only when idb exists in the compiler's own directory.
		if (idbFile.exists()) {
		    ret.newTool("DEBUGGER", LINUX_DEBUGGER, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return ret;
    }

}
