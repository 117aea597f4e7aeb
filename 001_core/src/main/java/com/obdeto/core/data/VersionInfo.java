package com.obdeto.core.data;

import com.obdeto.core.process.ProcessRunner;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version made of major, minor and micro numbers.
 */
public class VersionInfo implements Comparable<VersionInfo>
{
    /** The first "major.minor[.micro]" in a program's version text */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?"); //$NON-NLS-1$

    private final int major;

    private final int minor;

    private final int micro;

    /**
     * Reads the version of a program from the first line of what
     * "program --version" prints.
     * 
     * @throws IOException if the program cannot be run or prints no version
     */
    public VersionInfo(String executableAbsPath) throws IOException
    {
        String[] cmd = new String[] { executableAbsPath, "--version" }; //$NON-NLS-1$
        ProcessRunner runner = new ProcessRunner(executableAbsPath, Runtime.getRuntime().exec(cmd));
        String firstLine = runner.getStdout().split("\n")[0]; //$NON-NLS-1$
        Matcher m = VERSION.matcher(firstLine);
        if (runner.getExitValue() != 0 || !m.find())
            throw new IOException("No version found in the output of " + executableAbsPath //$NON-NLS-1$
                    + ": " + runner.dumpOutput(cmd, 0)); //$NON-NLS-1$
        major = Integer.parseInt(m.group(1));
        minor = Integer.parseInt(m.group(2));
        micro = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
    }

    public VersionInfo(int major, int minor, int micro)
    {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public int compareTo(VersionInfo other)
    {
        if (major != other.major)
            return major < other.major ? -1 : 1;
        if (minor != other.minor)
            return minor < other.minor ? -1 : 1;
        if (micro != other.micro)
            return micro < other.micro ? -1 : 1;
        return 0;
    }
}
