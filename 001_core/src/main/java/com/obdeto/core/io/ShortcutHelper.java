package com.obdeto.core.io;

import com.obdeto.core.OSInfo;

public class ShortcutHelper {

    /**
     * On Windows, resolves the path by converting it to unix form and back to native form;
     * elsewhere it returns the input unchanged.
     */
    public static String resolveShortCut(String shortCut) {
        if (OSInfo.isWindows()) {
            shortCut = PathConverter.getUnixPath(shortCut);
            return PathConverter.getNativePath(shortCut);   
        } else {
            return shortCut;        
        }
    }
}
