package com.obdeto.core.sdk.internal;

import com.obdeto.core.sdk.core.IMutableToolchain;

import java.util.regex.Pattern;

/**
 * A ToolScanner for "standard" toolchains. I.e., for toolchains with names like <tt>cc</tt>, <tt>ld</tt>, etc.
 */
public class StandardToolScanner extends ToolchainDetector.PatternToolScanner {
    public StandardToolScanner() {
        // Look for CC, prefixed with anything and the separator
        Pattern ccPattern = ToolchainDetector.toolPattern("(.*\\-)?cc"); //$NON-NLS-1$
		setCompilerPattern(ccPattern);
        // "ntsc-cc" fits the compiler pattern and is excluded here.
        addExcludePattern(ToolchainDetector.toolPattern("ntsc\\-cc")); //$NON-NLS-1$
        GnuToolScanner.addDefaultPatterns(this);
        addToolPattern("CC", ToolchainDetector.toolPattern("(.*)cc")); //$NON-NLS-1$ //$NON-NLS-2$
        addToolPattern("CXX", ToolchainDetector.toolPattern("(.*)c\\+\\+")); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /* (non-Javadoc)
     * @see com.obdeto.core.sdk.internal.ToolchainDetector.PatternToolScanner#buildToolchain(com.obdeto.core.sdk.internal.ToolchainDetector.DetectedToolchain)
     */
    protected IMutableToolchain buildToolchain(ToolchainDetector.DetectedToolchain detected) {
        // Standard toolchains carry no vendor, version or build number.
        return getToolchainDetector().defaultToolchain(detected, null, null, null);
    }
}
