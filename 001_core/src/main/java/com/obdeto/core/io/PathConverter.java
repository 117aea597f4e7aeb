package com.obdeto.core.io;

import com.obdeto.core.OSInfo;
import com.obdeto.core.internal.io.CygwinPathConverterImpl;
import com.obdeto.core.internal.io.IPathConverterSpi;

import java.io.File;

/**
 * Static class for converting between native and unix paths.
 */
public class PathConverter {

    /**
     * Stays null on non-Windows systems, where both directions return the path unchanged.
     */
    private static IPathConverterSpi converterSpi;

    static {
        if (OSInfo.isWindows()) {
            converterSpi = new CygwinPathConverterImpl();
        } else {
            converterSpi = null;
        }
    }

    /**
     * Gets the unix path for the native path provided.
     */
    public static String getUnixPath(String nativePath) {
        // Callers must pass a non-null absolute native path. The asserts enforce this only with
        // -ea.
        assert nativePath != null;
        assert new File(nativePath).isAbsolute();

        if (converterSpi == null)
            return nativePath;

        return converterSpi.getUnixPath(nativePath);
    }

    /**
     * Gets the native path for the unix path provided.
     */
    public static String getNativePath(String unixPath) {
        assert unixPath != null;
        // Input must already be an absolute unix path starting with "/".
        assert unixPath.startsWith("/");

        if (converterSpi == null)
            return unixPath;

        return converterSpi.getNativePath(unixPath);
    }

    /** 
     * Checks the unix path for correctness. For purposes, 
     * of this method correctness is defined as the following:
     * 1. It is an absolute path (starts with "/")
     * 2. It does not contain any backslashes
     * 
     * @param unixPath
     * @return Returns true if this path is correct and false if not
     */
    public static boolean isValidUnixPath(String unixPath) {
        // A null path throws NullPointerException. Example: "/opt/x" is valid, while "C:\x" and
        // "opt/x" are not.
        if (unixPath.startsWith("/") && unixPath.indexOf('\\') < 0) {
            return true;
        } else {
            return false;
        }
    }
}
