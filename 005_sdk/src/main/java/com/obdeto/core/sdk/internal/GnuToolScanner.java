/*
 * Detects GNU toolchains: the constructor registers a compiler pattern plus one name pattern per
 * tool role with the inherited pattern scanner, and buildToolchain turns a detected compiler into
 * a toolchain. Before delegating to the detector's defaultToolchain, buildToolchain looks one
 * level above the compiler's directory for ObdeTo marker files and, when both are present, reads a
 * version and build number from obdeto.txt through readFile. The static addDefaultPatterns holds
 * the binutils patterns and is also called by StandardToolScanner, so a change there affects both
 * scanners.
 */
package com.obdeto.core.sdk.internal;

import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IMutableToolchain;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A ToolScanner for GNU toolchains.
 */
public class GnuToolScanner extends ToolchainDetector.PatternToolScanner {
    public GnuToolScanner() {
        // Look for GCC, prefixed with anything and the separator
        Pattern gccPattern = ToolchainDetector.toolPattern("(.*\\-)?gcc"); //$NON-NLS-1$
		// The optional group in the expression admits both a bare gcc and a name with a
		// hyphen-ended prefix such as arm-linux-gcc as the compiler.
		setCompilerPattern(gccPattern);
        addDefaultPatterns(this);
        // Unlike the compiler pattern, the CC and CXX expressions need no hyphen before the tool
        // name, so the prefix group takes whatever precedes it.
        addToolPattern("CC", ToolchainDetector.toolPattern("(.*)gcc")); //$NON-NLS-1$ //$NON-NLS-2$
        addToolPattern("CXX", ToolchainDetector.toolPattern("(.*)g\\+\\+")); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Registers one pattern per tool role on the given scanner; each expression is a free prefix
     * group followed by the plain tool name, as with (.*)ld for LD.
     */
    static void addDefaultPatterns(ToolchainDetector.PatternToolScanner scanner) {
        scanner.addToolPattern("ADDR2LINE", ToolchainDetector.toolPattern("(.*)addr2line")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("AR", ToolchainDetector.toolPattern("(.*)ar")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("AS", ToolchainDetector.toolPattern("(.*)as")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("CPP", ToolchainDetector.toolPattern("(.*)cpp")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("CXXFILT", ToolchainDetector.toolPattern("(.*)c\\+\\+filt")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("DEBUGGER", ToolchainDetector.toolPattern("(.*)gdb")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("LD", ToolchainDetector.toolPattern("(.*)ld")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("NM", ToolchainDetector.toolPattern("(.*)nm")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("OBJCOPY", ToolchainDetector.toolPattern("(.*)objcopy")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("OBJDUMP", ToolchainDetector.toolPattern("(.*)objdump")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("RANLIB", ToolchainDetector.toolPattern("(.*)ranlib")); //$NON-NLS-1$ //$NON-NLS-2$
        scanner.addToolPattern("STRIP", ToolchainDetector.toolPattern("(.*)strip")); //$NON-NLS-1$ //$NON-NLS-2$
    }


    //##########################################################################################
    // Protected
    //##########################################################################################
    protected IMutableToolchain buildToolchain(ToolchainDetector.DetectedToolchain detected) {
        String vendor = null;
        String version = null;
        String build = null;
        // This assumes a layout where the compiler sits in bin/ and the toolchain home is one
        // level up. The vendor is set only when obdeto.txt and toolchain.xml both exist there.
        File compilerFile = detected.getCompiler();
        // getParentFile returns null for a compiler path with no parent part, in which case the
        // marker lookup is skipped and the plain default toolchain is built.
        File binDir = compilerFile.getParentFile();
        if (binDir != null) {
            File tsHome = binDir.getParentFile();
            if (tsHome != null) {
                File obdetoTxt = new File(tsHome, "obdeto.txt"); //$NON-NLS-1$
                File toolchainXml = new File(tsHome, "toolchain.xml"); //$NON-NLS-1$
                if (obdetoTxt.exists() && toolchainXml.exists()) {
                    vendor = SdkPlugin.getDefault().getMessage("GnuToolScanner_ObdeToVendor"); //$NON-NLS-1$
                    try {
                        String contents = readFile(obdetoTxt);
                        // Splitting on both CR and LF handles either line ending and drops blank
                        // lines, since the tokenizer returns no empty tokens.
                        StringTokenizer tok = new StringTokenizer(contents, "\r\n"); //$NON-NLS-1$
                        while (tok.hasMoreTokens()) {
                            String line = tok.nextToken();
                            int eqPos = line.indexOf('=');
                            // A positive index skips lines without '=' and lines starting with it,
                            // which would give an empty name; for example, 'VERSION = 4.1' yields
                            // the name VERSION and the value 4.1 after trimming.
                            if (eqPos > 0) {
                                String name = line.substring(0, eqPos).trim();
                                String value = line.substring(eqPos + 1).trim();
                                // Names match case-sensitively, other names are ignored, and a
                                // repeated name keeps its last value.
                                if (name.equals("VERSION")) { //$NON-NLS-1$
                                    version = value;
                                } else if (name.equals("BUILDNUM")) { //$NON-NLS-1$
                                    build = value;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        // readFile reads the whole file before any parsing, so on a read failure
                        // the vendor is already set while version and build stay null.
                        SdkPlugin.getDefault().log(ex);
                    }
                }
            }
        }
        // vendor, version and build are all null when the ObdeTo files are absent.
        return getToolchainDetector().defaultToolchain(detected, vendor, version, build);
    }


    //##########################################################################################
    // Private
    //##########################################################################################
    private static String readFile(File file) throws IOException {
        FileReader reader = new FileReader(file);
        try {
            StringBuffer ret = new StringBuffer();
            char[] buffer = new char[1024];
            int length;
            // read returns -1 at end of file; each pass appends only the chars actually read, up
            // to 1024.
            while ((length = reader.read(buffer)) >= 0) {
                ret.append(buffer, 0, length);
            }
            return ret.toString();
        } finally {
            // The finally block closes the reader whether reading succeeds or throws.
            reader.close();
        }
    }
}
