package com.obdeto.core.io;

import com.obdeto.core.OSInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathEscaper {
    
    /**
     * Matches a backslash, a space and either parenthesis.
     */
    private static final Pattern sharedEscapes = Pattern.compile("[\\\\ )(]");
    // wierd stuff like {} breaks DOS
    private static final Pattern dosPattern = Pattern.compile("[{}]");
    
    /** Uses backslash escaping -- good for shells */
    public static String shellEscape(String s)
    {
        // sharedEscapes covers backslashes too, so "a b" becomes "a\ b" and "a\b" becomes "a\\b".
        return patternEscape(s, sharedEscapes);
    }
    
    /** Uses backslash escaping -- good for makefiles */
    public static String makefileEscape(String s)
    {
        return patternEscape(s, sharedEscapes);
    }
    
    /** Uses quoting -- good for dos */
    public static String dosEscape(String s)
    {
        String result = s;
        // Only strings containing { or } are wrapped in double quotes. Nothing inside them is
        // escaped.
        if (dosPattern.matcher(s).find())
        {
            result = '"' + s + '"';
        }
        return result;
    }

    public static String execEscape(String s) {
    	if(OSInfo.isWindows()) {
    		return dosEscape(s);
    	}
    	return s;
    }

    public static void execEscape(String[] cmd) {
    	if (!OSInfo.isWindows())
    		return;
    	for(int i=0 ; i<cmd.length; i++) {
    		// Rewrites the array in place, and only on Windows.
    		cmd[i] = dosEscape(cmd[i]);
    	}
    }
    
    private static String patternEscape(String s, Pattern escapePattern)
    {
        Matcher m = escapePattern.matcher(s);
        // The replacement is a literal backslash followed by the whole match.
        return m.replaceAll("\\\\$0");
    }
}
